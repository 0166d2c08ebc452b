/**
 * A fixed-size pool of ItemSlots. All slots are created up front with every value set to -1.
 */
public final class ItemList {

    ItemSlot[] slots;

    public ItemList(int size) {
        this.slots = new ItemSlot[size];

        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new ItemSlot((short)-1, (short)-1, (short)-1, (short)-1);
        }

    }

    // Fills the first unused slot, if any.
    public final void add(short first, short second, short third) {
        for(int i = 0; i < this.slots.length; ++i) {
            if(!this.slots[i].inUse) {
                // The slot's own index becomes its id.
                this.slots[i].set((short)i, first, second, third);
                break;
            }
        }

    }

    /**
     * Writes into the slot whether or not it is in use. The index must be within 0 to the slot
     * count minus one, or the array access throws.
     */
    public final void set(int index, short slotId, short first, short second, short third) {
        this.slots[index].set(slotId, first, second, third);
    }

    // Index of the first unused slot, or the slot count when all are used.
    public final int freeSlot() {
        for(int i = 0; i < this.slots.length; ++i) {
            if(!this.slots[i].inUse) {
                return i;
            }
        }

        return this.slots.length;
    }
}

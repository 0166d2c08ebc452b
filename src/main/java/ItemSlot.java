/**
 * One ItemList slot. An id of -1 marks the slot as free.
 */
public final class ItemSlot {

    short id;
    short first;
    short second;
    short third;
    boolean inUse;

    public ItemSlot(short id, short first, short second, short third) {
        this.set(id, first, second, third);
    }

    public final void set(short id, short first, short second, short third) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
        // inUse always follows the id, so set with -1 frees the slot and any other id fills it.
        this.inUse = id != -1;
    }
}

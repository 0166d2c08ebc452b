import java.io.DataInputStream;
import java.io.IOException;

/**
 * One character definition read from a stream: a monster (type 1), a boss (type 2) or an NPC
 * (type 3). The read order must match the file layout.
 */
public final class CharacterDef {

    short id;
    String name;
    String title;
    short type;
    short mp;
    short mode;
    short[] stats = new short[3];
    short[] bonuses = new short[3];
    short attack;
    short defense;
    short speed;
    short luck;
    short agility;
    short wisdom;
    short posY;

    /**
     * Reads two UTF strings after the id and 16 more shorts after them, 17 shorts in all. A stream
     * that ends early throws EOFException, and no definition is made.
     */
    public CharacterDef(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.name = stream.readUTF();
        this.title = stream.readUTF();
        // GameCanvas.loadMap acts on this: 1 or 2 makes an enemy, 3 makes an NPC, and any other
        // value places nothing.
        this.type = stream.readShort();
        this.mp = stream.readShort();
        this.mode = stream.readShort();

        int i;
        for(i = 0; i < this.stats.length; ++i) {
            this.stats[i] = stream.readShort();
        }

        for(i = 0; i < this.bonuses.length; ++i) {
            this.bonuses[i] = stream.readShort();
        }

        this.attack = stream.readShort();
        this.defense = stream.readShort();
        this.speed = stream.readShort();
        this.luck = stream.readShort();
        this.agility = stream.readShort();
        this.wisdom = stream.readShort();
        this.posY = stream.readShort();
    }
}

/*
 * Reads one item record from a binary stream: an id, two UTF strings, a skipped boolean, thirteen
 * shorts, then a two-by-two grid of shorts. getValue returns a single cell of that grid.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Item {

    short id;
    String name;
    String description;
    short width;
    short height;
    short category;
    short price;
    short level;
    short attack;
    short defense;
    short speed;
    short hp;
    short mp;
    short rarity;
    short flags;
    short extra;
    private short[][] grid = new short[2][2];

    public Item(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.name = stream.readUTF();
        this.description = stream.readUTF();
        stream.readBoolean();
        this.width = stream.readShort();
        this.height = stream.readShort();
        this.category = stream.readShort();
        this.price = stream.readShort();
        this.level = stream.readShort();
        this.attack = stream.readShort();
        this.defense = stream.readShort();
        this.speed = stream.readShort();
        this.hp = stream.readShort();
        this.mp = stream.readShort();
        this.rarity = stream.readShort();
        this.flags = stream.readShort();
        this.extra = stream.readShort();
        // Each pass reads column 0 and then column 1 of one row, so the stream holds the four grid
        // shorts in row order.
        for(int i = 0; i < this.grid.length; ++i) {
            this.grid[i][0] = stream.readShort();
            this.grid[i][1] = stream.readShort();
        }

    }

    /**
     * row and column must each be 0 or 1. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public final short getValue(int row, int column) {
        return this.grid[row][column];
    }
}

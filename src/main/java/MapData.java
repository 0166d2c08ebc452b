/*
 * Loads a map from binary resources into public arrays. loadHeader should run first, because it
 * sets originX and originY. loadEvents and loadTriggers subtract these from every x and y they
 * read. loadTileImages reads groundTiles, objects and overlayTiles, which only loadHeader fills.
 * loadEvents also looks up GameCanvas.characterDefs to count monsters, bosses and NPCs. Every
 * loader but loadTileImages catches IOException and prints it, which can leave fields partly
 * filled.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapData {

    public int width;
    public int height;
    private short originX;
    private short originY;
    int backgroundColor;
    int mapType;
    public int spawnCount;
    public int tileCount;
    public short[][] groundTiles;
    public short[][] objects;
    public int objectCount;
    public short[][] overlayTiles;
    public short[][] obstacles;
    public short[][] exits;
    public String[] exitMessages;
    public Image[] tileImages;
    // The largest tile image, which widens the paint culling window.
    public int maxTileWidth;
    public int maxTileHeight;
    public int eventCount;
    public int monsterCount;
    public int bossCount;
    public int npcCount;
    public short[][] events;

    /**
     * Each event row holds a type byte, x and y made relative to the origin, then three more
     * shorts. The type is an index into GameCanvas.characterDefs, so that table must already be
     * loaded. monsterCount, bossCount and npcCount are never reset here, so a second call adds to
     * the first.
     */
    public final void loadEvents(String path) {
        try {
            // getResourceAsStream returns null for a missing path. Reading through a
            // DataInputStream wrapped around null then throws NullPointerException, not
            // IOException.
            InputStream in = path.getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(in);
            this.eventCount = stream.readInt();
            this.events = new short[this.eventCount][6];

            int i;
            for(i = 0; i < this.events.length; ++i) {
                this.events[i][0] = stream.readByte();
                // Counts entries by the character type: 1 (monster), 2 (boss) or 3 (NPC).
                CharacterDef def = GameCanvas.characterDefs[this.events[i][0]];
                if(def.type == 1) {
                    ++this.monsterCount;
                } else {
                    if(def.type == 2) {
                        ++this.bossCount;
                    } else {
                        if(def.type == 3) {
                            ++this.npcCount;
                        }
                    }
                }

                // Coordinates are stored relative to the map origin. For example, originX 100 and
                // a stored x of 130 give 30.
                this.events[i][1] = (short)(stream.readShort() - this.originX);
                this.events[i][2] = (short)(stream.readShort() - this.originY);
                this.events[i][3] = stream.readShort();
                this.events[i][4] = stream.readShort();
                this.events[i][5] = stream.readShort();
                System.out.println(this.events[i][0] + " " + this.events[i][1] + " " + this.events[i][2] + " " + this.events[i][3] + " " + this.events[i][4] + " " + this.events[i][5]);
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header is four shorts (originX, width, originY, height), three colour bytes, the map
     * type and four skipped shorts. Three counted lists follow: ground, objects and overlay. Each
     * row in them is a tile index byte, an origin-relative x and y, and a final byte.
     */
    public final void loadHeader(String path) {
        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(in);
            short[] header = new short[4];

            int i;
            for(i = 0; i < header.length; ++i) {
                header[i] = stream.readShort();
            }

            this.originX = header[0];
            this.width = header[1];
            this.originY = header[2];
            this.height = header[3];
            // The three bytes are red, green and blue, read unsigned. For example, bytes 1, 2, 3
            // give 65536 + 512 + 3 = 66051.
            this.backgroundColor = (stream.readUnsignedByte() << 16) + (stream.readUnsignedByte() << 8) + stream.readUnsignedByte();
            this.mapType = stream.readShort();
            // Four shorts are read past here.
            stream.readShort();
            stream.readShort();
            stream.readShort();
            stream.readShort();
            // Each list count comes from the stream. A negative count makes the array allocation
            // throw NegativeArraySizeException.
            int count = stream.readInt();
            this.groundTiles = new short[count][4];

            int row;
            for(row = 0; row < this.groundTiles.length; ++row) {
                this.groundTiles[row][0] = stream.readByte();
                this.groundTiles[row][1] = (short)(stream.readShort() - this.originX);
                this.groundTiles[row][2] = (short)(stream.readShort() - this.originY);
                this.groundTiles[row][3] = stream.readByte();
            }

            // Only the object list keeps its count in a field. The ground and overlay counts are
            // available only as their array lengths.
            this.objectCount = stream.readInt();
            this.objects = new short[this.objectCount][4];

            for(row = 0; row < this.objects.length; ++row) {
                this.objects[row][0] = stream.readByte();
                this.objects[row][1] = (short)(stream.readShort() - this.originX);
                this.objects[row][2] = (short)(stream.readShort() - this.originY);
                this.objects[row][3] = stream.readByte();
            }

            count = stream.readInt();
            this.overlayTiles = new short[count][4];

            for(row = 0; row < this.overlayTiles.length; ++row) {
                this.overlayTiles[row][0] = stream.readByte();
                this.overlayTiles[row][1] = (short)(stream.readShort() - this.originX);
                this.overlayTiles[row][2] = (short)(stream.readShort() - this.originY);
                this.overlayTiles[row][3] = stream.readByte();
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each obstacle row is an x and y relative to the origin, followed by two shorts. Because it
     * uses originX and originY, loadHeader must run first for the coordinates to be shifted.
     */
    public final void loadTriggers(String obstaclePath, String exitPath) {
        try {
            InputStream in = obstaclePath.getClass().getResourceAsStream(obstaclePath);
            DataInputStream stream = new DataInputStream(in);
            int count = stream.readInt();
            this.obstacles = new short[count][4];

            for(int i = 0; i < this.obstacles.length; ++i) {
                this.obstacles[i][0] = (short)(stream.readShort() - this.originX);
                this.obstacles[i][1] = (short)(stream.readShort() - this.originY);
                this.obstacles[i][2] = stream.readShort();
                this.obstacles[i][3] = stream.readShort();
            }

            // If reading the obstacle file fails, the exit file is never opened.
            stream.close();
            InputStream exitIn = exitPath.getClass().getResourceAsStream(exitPath);
            DataInputStream exitStream = new DataInputStream(exitIn);
            int entryCount = exitStream.readInt();
            // Each exit row is x and y relative to the origin, then five shorts. A UTF string
            // follows each row and goes into exitMessages at the same index.
            this.exits = new short[entryCount][7];
            this.exitMessages = new String[entryCount];

            for(int i = 0; i < this.exits.length; ++i) {
                this.exits[i][0] = (short)(exitStream.readShort() - this.originX);
                this.exits[i][1] = (short)(exitStream.readShort() - this.originY);
                this.exits[i][2] = exitStream.readShort();
                this.exits[i][3] = exitStream.readShort();
                this.exits[i][4] = exitStream.readShort();
                this.exits[i][5] = exitStream.readShort();
                this.exits[i][6] = exitStream.readShort();
                this.exitMessages[i] = exitStream.readUTF();
            }

            exitStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one image per tile index that the ground, object and overlay lists use, from
     * directory/index.png, and notes the largest size. Indices no list uses stay null.
     */
    public final void loadTileImages(String directory) throws IOException {
        // The first pass sizes the array to the largest tile index plus one. For example, indices
        // 0, 4 and 2 give 5 slots, and slots 1 and 3 stay null.
        short[][][] lists = new short[][][] {this.groundTiles, this.objects, this.overlayTiles};
        int count = 0;
        int list;
        int row;
        for(list = 0; list < lists.length; ++list) {
            for(row = 0; row < lists[list].length; ++row) {
                count = Math.max(count, lists[list][row][0] + 1);
            }
        }

        this.tileImages = new Image[count];
        for(list = 0; list < lists.length; ++list) {
            for(row = 0; row < lists[list].length; ++row) {
                int index = lists[list][row][0];
                // An index used by several rows loads only once. createImage throws IOException
                // for a missing file. This method does not catch it, so it reaches the caller and
                // leaves tileImages partly filled.
                if(this.tileImages[index] == null) {
                    this.tileImages[index] = Image.createImage(directory + index + ".png");
                    // The maxima only ever grow, so a second call keeps the sizes found by the
                    // first.
                    this.maxTileWidth = Math.max(this.maxTileWidth, this.tileImages[index].getWidth());
                    this.maxTileHeight = Math.max(this.maxTileHeight, this.tileImages[index].getHeight());
                }
            }
        }
    }
}

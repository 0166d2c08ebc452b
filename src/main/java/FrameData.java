/*
 * Reads one fixed-layout record of shorts, one boolean and two UTF strings from a binary stream
 * into package fields. The order of the reads is the record format. Skipped values still use up
 * their bytes.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class FrameData {

    short width;
    short height;
    short tileSize;
    short columns;
    short rows;
    short layers;
    short spawnX;
    short spawnY;
    short exitX;
    short exitY;
    short music;
    short background;
    boolean night;
    short weather;
    short gravity;
    short windX;
    short windY;
    short timeLimit;
    short bonusTime;
    short startX;
    short startY;
    short checkpoint;
    private short hidden;
    String title;
    short enemyCount;
    short itemCount;
    short trapCount;
    short doorCount;
    String hint;
    short rewardA;
    short rewardB;
    short rewardC;
    short rewardD;

    /**
     * The first short and the first UTF string are read and dropped. readUTF takes a two-byte
     * length followed by that many bytes.
     */
    public FrameData(DataInputStream stream) throws IOException {
        stream.readShort();
        stream.readUTF();
        this.width = stream.readShort();
        this.height = stream.readShort();
        this.tileSize = stream.readShort();
        this.columns = stream.readShort();
        this.rows = stream.readShort();
        this.layers = stream.readShort();
        this.spawnX = stream.readShort();
        this.spawnY = stream.readShort();
        this.exitX = stream.readShort();
        this.exitY = stream.readShort();
        this.music = stream.readShort();
        this.background = stream.readShort();
        // One short between background and gravity is skipped. In the stream, the night flag comes
        // after gravity, not in the order the fields are declared. A change to either read moves
        // every later field.
        stream.readShort();
        this.gravity = stream.readShort();
        this.night = stream.readBoolean();
        this.weather = stream.readShort();
        this.windX = stream.readShort();
        this.windY = stream.readShort();
        this.timeLimit = stream.readShort();
        this.bonusTime = stream.readShort();
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.checkpoint = stream.readShort();
        this.hidden = stream.readShort();
        this.title = stream.readUTF();
        this.enemyCount = stream.readShort();
        this.itemCount = stream.readShort();
        this.trapCount = stream.readShort();
        this.doorCount = stream.readShort();
        this.hint = stream.readUTF();
        this.rewardA = stream.readShort();
        this.rewardB = stream.readShort();
        this.rewardC = stream.readShort();
        this.rewardD = stream.readShort();
    }
}

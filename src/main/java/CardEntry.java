/*
 * Reads one card entry from a binary stream: two UTF strings and several shorts, some of which are
 * read and discarded, then a base and a step for each of eight properties. The getters for x, y,
 * alpha, width and delay turn a base and step into a value for a given level. Each getter stores
 * its result in slot 0 of its array before returning it.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class CardEntry {

    String name;
    short sheetId;
    short frameWidth;
    short frameHeight;
    short frameCount;
    String imagePath;
    // Index 1 is the base value, index 2 the step per level, index 0 the last computed value.
    private short[] xSteps = new short[3];
    private short[] widthSteps = new short[3];
    private short[] heightSteps = new short[3];
    private short[] ySteps = new short[3];
    private short[] delaySteps = new short[3];
    private short[] alphaSteps = new short[3];
    private short[] scaleSteps = new short[3];
    private short[] rotationSteps = new short[3];

    /**
     * The reads must follow the stream layout exactly. A discarded read still moves past its
     * bytes, so removing one would shift every later field. If the stream ends early,
     * DataInputStream throws EOFException.
     */
    public CardEntry(DataInputStream stream) throws IOException {
        stream.readShort();
        this.name = stream.readUTF();
        stream.readShort();
        this.sheetId = stream.readShort();
        this.frameWidth = stream.readShort();
        this.frameHeight = stream.readShort();
        this.frameCount = stream.readShort();
        stream.readShort();
        this.imagePath = stream.readUTF();
        stream.readShort();
        stream.readBoolean();
        stream.readShort();

        int i;
        // Each loop starts at 1, so slot 0 stays free for the computed value. Each property reads
        // its base first, then its step.
        for(i = 1; i < this.xSteps.length; ++i) {
            this.xSteps[i] = stream.readShort();
        }

        for(i = 1; i < this.widthSteps.length; ++i) {
            this.widthSteps[i] = stream.readShort();
        }

        for(i = 1; i < this.heightSteps.length; ++i) {
            this.heightSteps[i] = stream.readShort();
        }

        for(i = 1; i < this.ySteps.length; ++i) {
            this.ySteps[i] = stream.readShort();
        }

        for(i = 1; i < this.delaySteps.length; ++i) {
            this.delaySteps[i] = stream.readShort();
        }

        for(i = 1; i < this.alphaSteps.length; ++i) {
            this.alphaSteps[i] = stream.readShort();
        }

        for(i = 1; i < this.scaleSteps.length; ++i) {
            this.scaleSteps[i] = stream.readShort();
        }

        for(i = 1; i < this.rotationSteps.length; ++i) {
            this.rotationSteps[i] = stream.readShort();
        }

    }

    /**
     * The value grows linearly from level 1. For example, base 10 and step 3 at level 4 give 10 +
     * 3 * 3 = 19. Level 0 gives the base minus one step. The cast to short wraps results outside
     * -32768 to 32767.
     */
    public final short getX(int level) {
        this.xSteps[0] = (short)(this.xSteps[1] + this.xSteps[2] * (level - 1));
        return this.xSteps[0];
    }

    public final short getY(int level) {
        this.ySteps[0] = (short)(this.ySteps[1] + this.ySteps[2] * (level - 1));
        return this.ySteps[0];
    }

    public final short getAlpha(int level) {
        this.alphaSteps[0] = (short)(this.alphaSteps[1] + this.alphaSteps[2] * (level - 1));
        return this.alphaSteps[0];
    }

    public final short getWidth(int level) {
        this.widthSteps[0] = (short)(this.widthSteps[1] + this.widthSteps[2] * (level - 1));
        return this.widthSteps[0];
    }

    public final short getDelay(int level) {
        this.delaySteps[0] = (short)(this.delaySteps[1] + this.delaySteps[2] * (level - 1));
        return this.delaySteps[0];
    }
}

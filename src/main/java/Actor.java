import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Anything that stands on the map and is drawn from an animation sheet. Its y is the foot line.
 * Two boxes, index 0 and 1, are each an offset from the foot point and a size.
 */
public class Actor {

    /**
     * x and y are the foot point, which Sprite.draw puts at the bottom centre of the frame.
     */
    int x;
    int y;
    int z;
    private int lastX;
    private int lastY;
    private int velocityX;
    private int velocityY;
    int width;
    int height;
    int speed;
    // One row per box: x offset, y offset, width, height.
    short[][] boxes = new short[2][4];
    private boolean collided;
    boolean visible = true;
    int animationIndex;
    private int action;
    private int frame;
    private byte mode;
    private int state;
    private int stateTimer;
    private boolean dead;
    int damageTimer;
    int damageValue;
    private boolean showDamage;
    boolean active;
    int tag;

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getZ() {
        return this.z;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final void setVelocityX(int velocity) {
        this.velocityX = velocity;
    }

    public final void setVelocityY(int velocity) {
        this.velocityY = velocity;
    }

    public final int getVelocityX() {
        return this.velocityX;
    }

    public final int getVelocityY() {
        return this.velocityY;
    }

    // Remembers the position, so that undoMove can return to it.
    public final void move() {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x += this.velocityX;
        this.y += this.velocityY;
    }

    /**
     * Only the position goes back. The velocity stays, so the next move repeats the same step
     * unless stop is called first. A second undoMove without a move in between returns to the same
     * place.
     */
    public final void undoMove() {
        this.x = this.lastX;
        this.y = this.lastY;
    }

    public final void stop() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public final void setCollided(boolean collided) {
        this.collided = collided;
    }

    /**
     * The x is passed in rather than read from this.x, so a caller can test a position before
     * moving there. The box must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final int getBoxLeft(int x, int box) {
        return x + this.boxes[box][0];
    }

    public final int getBoxTop(int y, int box) {
        return y + this.boxes[box][1];
    }

    public final int getBoxWidth(int box) {
        return this.boxes[box][2];
    }

    public final int getBoxHeight(int box) {
        return this.boxes[box][3];
    }

    /**
     * The shift halves the width, rounding down. For x 100, a box offset of -8 and a width of 17,
     * the left is 92 and the centre 92 + 8 = 100.
     */
    public final int getCenterX(byte box) {
        return this.getBoxLeft(this.x, box) + (this.getBoxWidth(box) >> 1);
    }

    public final int getCenterY(byte box) {
        return this.getBoxTop(this.y, box) + (this.getBoxHeight(box) >> 1);
    }

    /**
     * Whether the box, with the actor at (x, y), overlaps the rectangle. Touching edges do not
     * overlap. The last argument is not used.
     */
    public final boolean collides(int x, int y, int rectX, int rectY, int rectWidth, int rectHeight, int box, int unused) {
        int left = this.getBoxLeft(x, box);
        int top = this.getBoxTop(y, box);
        // With a box left of 10 and a width of 20, the box covers 10 to 29. A rectangle starting
        // at 30 fails 30 < 30, so it does not count as an overlap.
        return left < rectX + rectWidth && rectX < left + this.getBoxWidth(box) && top < rectY + rectHeight && rectY < top + this.getBoxHeight(box);
    }

    public final int getAnimationIndex() {
        return this.animationIndex;
    }

    public final int getAction() {
        return this.action;
    }

    public final int getFrame() {
        return this.frame;
    }

    // The sheet wraps the frame to its column count when drawing.
    public final void nextFrame() {
        ++this.frame;
    }

    public final int getState() {
        return this.state;
    }

    public final int getStateTimer() {
        return this.stateTimer;
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final void setShowDamage(boolean show) {
        this.showDamage = show;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte getMode() {
        return this.mode;
    }

    // Starts the actor in the mode: its action becomes the mode, from frame 0.
    public final void initMode(byte mode) {
        this.mode = mode;
        // The byte widens to int, so the mode number is also the sheet row that gets drawn.
        this.action = mode;
        this.frame = 0;
    }

    /**
     * Reads animation index, width, height, speed, then box 0 and box 1 (x, y, width, height), all
     * shorts. The path needs a leading slash, as MapData's do.
     */
    public final void load(String path) {
        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(in);
            // Twelve signed shorts, 24 bytes in all: four header values, then four per box. Each
            // value ranges from -32768 to 32767.
            this.animationIndex = stream.readShort();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.speed = stream.readShort();

            // The outer loop runs over boxes, so the file holds all of box 0, then all of box 1.
            for(int box = 0; box < this.boxes.length; ++box) {
                for(int i = 0; i < this.boxes[box].length; ++i) {
                    this.boxes[box][i] = stream.readShort();
                }
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Copies the Actor part of the other actor. The boxes are copied, not shared.
    public final void copyActor(Actor other) {
        // Every Actor field is copied here, private ones too. A new field needs its own line, or
        // copies will carry a stale value.
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.lastX = other.lastX;
        this.lastY = other.lastY;
        this.velocityX = other.velocityX;
        this.velocityY = other.velocityY;
        this.width = other.width;
        this.height = other.height;
        this.speed = other.speed;

        for(int box = 0; box < this.boxes.length; ++box) {
            // The length comes from this actor's rows, so the other actor's rows must be at least
            // that long.
            System.arraycopy(other.boxes[box], 0, this.boxes[box], 0, this.boxes[box].length);
        }

        this.collided = other.collided;
        this.visible = other.visible;
        this.animationIndex = other.animationIndex;
        this.action = other.action;
        this.frame = other.frame;
        this.mode = other.mode;
        this.state = other.state;
        this.stateTimer = other.stateTimer;
        this.dead = other.dead;
        this.damageTimer = other.damageTimer;
        this.damageValue = other.damageValue;
        this.showDamage = other.showDamage;
        this.active = other.active;
        this.tag = other.tag;
    }
}

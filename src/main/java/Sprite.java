import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation sheet of equal frames: a row per action, a column per frame.
 */
public final class Sprite {

    private Image image;
    private int frameWidth;
    private int frameHeight;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * Draws the frame centred on x with its bottom on y, the foot point. The frame wraps to the
     * sheet's column count, so an actor can count its frames up without end.
     */
    public final void draw(Graphics g, int x, int y, int action, int frame) {
        // The column count is the number of whole frames across the sheet. A 100-pixel sheet of
        // 32-pixel frames has 3 columns, so frame 7 draws column 1. Java's % keeps the sign, so
        // the frame must not be negative.
        int column = frame % (this.image.getWidth() / this.frameWidth);
        // A 32 x 48 frame drawn at (100, 200) has its top-left corner at (84, 152).
        g.drawRegion(this.image, column * this.frameWidth, action * this.frameHeight, this.frameWidth, this.frameHeight, TRANS_NONE, x - (this.frameWidth >> 1), y - this.frameHeight, Graphics.TOP | Graphics.LEFT);
    }
}

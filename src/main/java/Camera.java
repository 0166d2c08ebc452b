/**
 * The part of the level that is on screen. x and y are its top-left corner in the level; screenX
 * and screenY are where the view sits on the screen.
 */
public final class Camera {

    int x;
    int y;
    /**
     * GameCanvas sets these to the canvas size when it is created.
     */
    int width;
    int height;
    int screenX;
    int screenY;
    boolean shaking;
    int shakeTimer;
}

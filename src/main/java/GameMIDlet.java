/*
 * Creates the shared game canvas and shows it. It then passes the MIDlet's start, pause and
 * destroy calls on to the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private static GameCanvas canvas;

    public GameMIDlet() {
        canvas=new GameCanvas(this);

        Display.getDisplay(this).setCurrent(canvas);
    }

    // ประกาศให้ทำงาน
    public final void startApp() {
        canvas.showNotify();
    }

	//เมื่อเครื่องถูกปิด(พัก)
    public final void pauseApp() {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean e){
        canvas.hideNotify();
        notifyDestroyed();
    }

    /**
     * Frees the canvas memory and clears the display before destroyApp, which hides the canvas and
     * calls notifyDestroyed.
     */
    public final void exit(){
        canvas.releaseMemory();
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }
}

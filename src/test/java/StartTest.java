import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, from target/classes, and plays it through
 * its keys. The game's classes come from the emulator's MIDlet class loader, so their state is
 * read by name.
 */
public class StartTest {

    private Canvas canvas;
    private DisplayAccess display;

    private Object get(Object owner, String name) throws Exception {
        // A Class owner means a static field, read with a null instance; otherwise the search
        // walks up the superclasses until the field is found.
        Class<?> type = owner instanceof Class ? (Class<?>)owner : owner.getClass();
        while(true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    private int mapId() throws Exception {
        // The game's classes come from the MIDlet class loader, so the static is read by name from
        // the canvas's class.
        return (Integer)get(canvas.getClass(), "currentMapId");
    }

    private int heroY() throws Exception {
        return (Integer)get(get(canvas, "hero"), "y");
    }

    private int heroX() throws Exception {
        return (Integer)get(get(canvas, "hero"), "x");
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        // Polls every 10 ms and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while(!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Holds the key down until the condition holds, then lets it go. */
    private void hold(int gameAction, Condition until) throws Exception {
        // Maps the game action to this device's key code.
        int key = canvas.getKeyCode(gameAction);
        display.keyPressed(key);
        await(until);
        display.keyReleased(key);
    }

    @Test
    public void playsThroughItsKeys() throws Exception {
        // Loads GameMIDlet from target/classes, so the classes must be built first.
        Headless.main(new String[] {"--classpath", new File("target/classes").toURI().toString(), "GameMIDlet"});
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        display = midlet.getDisplayAccess();
        // Polled, as the current displayable may not be set yet when main returns.
        await(() -> display.getCurrent() != null);
        Displayable current = display.getCurrent();
        assertEquals("GameCanvas", current.getClass().getName());
        canvas = (Canvas)current;

        // Map 0, the hero at its centre, its largest tile noted.
        assertEquals(0, mapId());
        assertEquals(240, heroX());
        assertEquals(240, heroY());
        assertEquals(64, get(get(canvas, "level"), "maxTileWidth"));

        // Down onto the rock at (352, 288) from above: the hero stops on it, its feet above 288;
        // a few steps may follow before a key's release arrives.
        hold(Canvas.RIGHT, () -> heroX() >= 364);
        long until = System.currentTimeMillis() + 1500;
        // Held for a fixed 1.5 s, since the hero should come to rest on the rock and no position
        // marks the end.
        hold(Canvas.DOWN, () -> System.currentTimeMillis() > until);
        assertTrue(heroY() > 280 && heroY() <= 288);
        hold(Canvas.LEFT, () -> heroX() <= 256);

        // Down to map 0's bottom exit: map 1, the hero placed at 100, below its top exit (48 to 64).
        hold(Canvas.DOWN, () -> mapId() == 1);
        assertEquals(200, heroX());
        assertTrue(heroY() >= 100);
        // Straight back up: map 0, placed at 416, above its bottom exit (420 to 436).
        hold(Canvas.UP, () -> mapId() == 0);
        assertEquals(240, heroX());
        assertTrue(heroY() <= 416);

        // The locked exit on the right shows its message; nothing moves until FIRE closes it.
        hold(Canvas.UP, () -> heroY() < 260);
        hold(Canvas.RIGHT, () -> get(canvas, "message") != null);
        assertEquals("Cần phần thưởng.", get(canvas, "message"));
        int x = heroX();
        // Pressed and released at once; 300 ms later x is unchanged, because movement waits while
        // the message is up.
        hold(Canvas.LEFT, () -> true);
        Thread.sleep(300);
        assertEquals(x, heroX());
        hold(Canvas.FIRE, () -> get(canvas, "message") == null);
        hold(Canvas.LEFT, () -> heroX() < x - 20);

        // Paused, the loop stops; resumed, the same game goes on.
        midlet.pauseApp();
        int y = heroY();
        int key = canvas.getKeyCode(Canvas.UP);
        // The key stays pressed while paused, and the hero must not move.
        display.keyPressed(key);
        Thread.sleep(300);
        assertEquals(y, heroY());
        midlet.startApp();
        // hold presses the same key again after the resume.
        hold(Canvas.UP, () -> heroY() < y - 20);
        assertEquals(0, mapId());

        // Exit ends the MIDlet and drops the scene.
        display.commandAction((Command)get(canvas, "exitCommand"), canvas);
        // The scene is already dropped when commandAction returns; the MIDlet's end is then
        // awaited.
        assertNull(get(canvas, "scene"));
        await(() -> MIDletBridge.getCurrentMIDlet() != midlet.midlet);
    }
}

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop. At creation it reads the character definitions and animations,
 * loads the hero and map 0, and puts the hero at the map's centre. While shown, a thread runs
 * about 20 ticks a second: keys move the hero through SceneView, units take their steps, a queued
 * map change is carried out, and the camera follows the hero.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * This is static, so it is shared by every canvas. releaseMemory sets it to null. Map event
     * rows index into it, so every event id must be below its length.
     */
    static CharacterDef[] characterDefs;
    static int currentMapId;
    static int bonus;
    static boolean bonusOneOwned;
    static boolean gameWon;
    static int hoverIndex = -1;

    private GameMIDlet midlet;
    private Sprite[] animations;
    private Player hero;
    private Camera camera;
    private SceneView scene;
    private MapData level;
    private Npc[] npcs;
    private EnemySprite[] enemies;
    private Command exitCommand = new Command("Thoát", Command.EXIT, 1);
    // The running loop's thread; null while hidden, which ends the loop.
    private Thread loop;
    // The game action of the direction key held down, 0 for none.
    private int heldAction;
    // The message shown over the scene, null when none is up.
    private String message;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        try {
            DataInputStream stream = open("/char.dat");
            // The count comes first as a short, and the records follow back to back.
            characterDefs = new CharacterDef[stream.readShort()];
            int i;
            for(i = 0; i < characterDefs.length; ++i) {
                characterDefs[i] = new CharacterDef(stream);
            }

            stream.close();
            // Each sheet is its PNG path, then its frame width and height.
            stream = open("/sprite.dat");
            this.animations = new Sprite[stream.readShort()];
            for(i = 0; i < this.animations.length; ++i) {
                // Java evaluates arguments left to right, so the path is read before the width and
                // height, matching the file order.
                this.animations[i] = new Sprite(Image.createImage(stream.readUTF()), stream.readShort(), stream.readShort());
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.hero = new Player();
        this.hero.load("/actor/hero.dat");
        this.camera = new Camera();
        this.camera.width = this.getWidth();
        this.camera.height = this.getHeight();
        this.scene = new SceneView(this);
        this.loadMap(0);
        // The hero starts at half the map size; a 320 x 240 map puts the hero at (160, 120).
        this.hero.setPosition(this.level.width >> 1, this.level.height >> 1);
        // This must come after setPosition, since centring reads the hero's place.
        this.scene.centerCameraOnHero((byte)0);
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);
    }

    private static DataInputStream open(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    /**
     * Loads map N from /map/N/: the header first, because the other loaders subtract its origin.
     * Each event row becomes an enemy (types 1 and 2) or an NPC (type 3) at the row's position.
     */
    private void loadMap(int id) {
        // For id 3, the files read are /map/3/head, /map/3/obstacles, /map/3/exits and
        // /map/3/events.
        String directory = "/map/" + id + "/";
        this.level = new MapData();
        this.level.loadHeader(directory + "head");
        this.level.loadTriggers(directory + "obstacles", directory + "exits");
        this.level.loadEvents(directory + "events");
        try {
            this.level.loadTileImages("/tile/");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The arrays are sized from the counts loadEvents made. Every type 1, 2 or 3 row must
        // therefore have been counted, or the index runs past the end.
        this.npcs = new Npc[this.level.npcCount];
        this.enemies = new EnemySprite[this.level.monsterCount + this.level.bossCount];
        int npc = 0;
        int enemy = 0;
        for(int i = 0; i < this.level.events.length; ++i) {
            // Each event row holds a characterDefs index, then x and y.
            CharacterDef def = characterDefs[this.level.events[i][0]];
            Actor unit;
            if(def.type == 3) {
                unit = this.npcs[npc++] = new Npc();
            } else if(def.type == 1 || def.type == 2) {
                unit = this.enemies[enemy++] = new EnemySprite(def);
            } else {
                // Rows of other types get no unit and were given no slot.
                continue;
            }

            // The actor file is named by the definition id, for example /actor/12.dat.
            unit.load("/actor/" + def.id + ".dat");
            unit.setPosition(this.level.events[i][1], this.level.events[i][2]);
        }

        this.scene.setLevel(this.level);
        this.scene.setHero(this.hero);
        this.scene.setNpcs(this.npcs);
        this.scene.setEnemies(this.enemies);
        this.scene.setItems(new ItemSprite[0]);
        this.scene.setPickups(new Bullet[0]);
        this.scene.setTowers(new Effect[0]);
        this.scene.setWalls(new Effect[0]);
        this.scene.setProjectiles(new Bullet[0]);
        this.scene.setSpecials(new Bullet[0]);
        this.scene.setEffects(new Bullet[0]);
        this.scene.setBonuses(new Bonus[0]);
        this.scene.setAnimations(this.animations);
        this.scene.setCamera(this.camera);
        this.scene.initDrawOrder();
        // This is set only after the new map is fully in place.
        currentMapId = id;
    }

    // Starts the loop; the platform calls this too, so a loop already running is kept.
    public final void showNotify() {
        // The platform can call this more than once, so a second thread is never started while one
        // runs.
        if(this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    public final void hideNotify() {
        // The thread is not interrupted. It stops at its next check, so one more tick and paint
        // may still run.
        this.loop = null;
    }

    public final void run() {
        // Comparing against the current thread lets an old thread end even after a hide and show
        // has started a new one.
        while(this.loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            // Each tick aims at 50 ms, about 20 ticks a second. A 30 ms tick sleeps 20 ms; a tick
            // over 50 ms starts the next one at once.
            long wait = 50 - (System.currentTimeMillis() - start);
            if(wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * This is synchronized with the key handlers, showMessage and paint, so heldAction, message
     * and the scene cannot change mid-tick.
     */
    private synchronized void tick() {
        // Nothing moves while a message is up, or once the memory is released.
        if(this.message != null || this.scene == null) {
            return;
        }

        if(this.heldAction != 0) {
            int speed = this.hero.getSpeed();
            // Only one direction is held at a time, so at most one axis gets a non-zero velocity.
            this.hero.setVelocityX(this.heldAction == LEFT ? -speed : (this.heldAction == RIGHT ? speed : 0));
            this.hero.setVelocityY(this.heldAction == UP ? -speed : (this.heldAction == DOWN ? speed : 0));
            this.scene.moveHero(0);
            switch(this.heldAction) {
            case UP:
                this.scene.checkHeroInteraction(this.hero.getX(), this.hero.getY());
                break;
            case DOWN:
                this.scene.moveHeroUp((byte)0, (byte)0);
                break;
            case LEFT:
                this.scene.moveHeroRight((byte)0, (byte)0);
                break;
            case RIGHT:
                this.scene.moveHeroLeft((byte)0, (byte)0);
                break;
            }
        }

        int i;
        for(i = 0; i < this.npcs.length; ++i) {
            this.scene.moveUnit(this.npcs[i], 0);
        }

        for(i = 0; i < this.enemies.length; ++i) {
            this.scene.moveUnit(this.enemies[i], 0);
        }

        // The map change runs after the units have moved, since loadMap replaces the npcs and
        // enemies arrays. The flag is cleared first.
        if(this.scene.actionPending) {
            this.scene.actionPending = false;
            this.loadMap(this.scene.targetId);
            this.scene.placeHeroAtExit(this.scene.actionType);
            this.scene.centerCameraOnHero((byte)0);
        } else {
            this.scene.centerCameraOnUnit(this.hero, (byte)0, (byte)0);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if(action == FIRE) {
            this.message = null;
        } else if(action == UP || action == DOWN || action == LEFT || action == RIGHT) {
            // A second direction key replaces the first one held.
            this.heldAction = action;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Releasing any key other than the held one leaves the hero moving.
        if(this.getGameAction(keyCode) == this.heldAction) {
            this.heldAction = 0;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == this.exitCommand) {
            this.midlet.exit();
        }
    }

    // Shows the text over the scene until FIRE is pressed, or hides it.
    public final synchronized void showMessage(boolean show, int unused, String text) {
        this.message = show ? text : null;
    }

    protected final synchronized void paint(Graphics g) {
        if(this.scene == null) {
            return;
        }

        this.scene.paint(g);
        if(this.message != null) {
            // The font height plus 8 leaves 4 pixels above and below the text. With a 16-pixel
            // font the box is 24 high and ends 4 pixels above the bottom edge.
            int height = g.getFont().getHeight() + 8;
            int top = this.getHeight() - height - 4;
            g.setColor(0);
            g.fillRect(4, top, this.getWidth() - 8, height);
            g.setColor(0xffffff);
            // drawRect covers one more pixel in each direction than fillRect, so -9 and -1 make
            // the outline match the filled area.
            g.drawRect(4, top, this.getWidth() - 9, height - 1);
            g.drawString(this.message, this.getWidth() >> 1, top + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Stops the loop and drops the map, the scene and the images.
    public final synchronized void releaseMemory() {
        this.loop = null;
        // With the scene set to null, tick and paint both return at once.
        this.scene = null;
        this.level = null;
        this.npcs = null;
        this.enemies = null;
        this.animations = null;
        characterDefs = null;
    }

    // Draws the whole image turned by one of MIDP's Sprite.TRANS_ transforms.
    static void drawImageRegion(Graphics g, Image image, int transform, int x, int y, int anchor) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    // Draws a damage number centred on x with its bottom on y. The two middle values are not used.
    static void drawNumber(Graphics g, int x, int y, int unusedA, int unusedB, int value) {
        g.setColor(0xff0000);
        g.drawString(String.valueOf(value), x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}

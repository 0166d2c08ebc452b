/*
 * Paints a SceneView into a 60x60 image and reads single pixels back to check the background,
 * ground tiles, overlay, sprite depth order, the won-game flash and the camera shake. setUp builds
 * a 200x200 level from solid-colour images, adds one map object, one overlay tile, the hero, an
 * NPC and a pickup, and then calls initDrawOrder. Every pixel() call repaints the whole scene, so
 * each read also advances per-frame state such as the flash count, damage timers and the shake.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * SceneView.paint into an image, on MicroEmulator's device, which Headless sets up.
 */
public class SceneViewPaintTest {

    private SceneView scene = new SceneView(null);
    private MapData level = new MapData();
    private Player hero = SceneViewTest.actor(new Player(), 10, 10, 2);
    private Npc npc = SceneViewTest.actor(new Npc(), 10, 10, 2);
    private Bullet pickup = SceneViewTest.actor(new Bullet(), 10, 10, 2);
    private Camera camera = new Camera();
    /**
     * Same size as the 60x60 camera, so screen pixels map one to one onto level coordinates while
     * the camera is at 0.
     */
    private Image screen = Image.createImage(60, 60);

    @BeforeClass
    public static void device() {
        // JUnit runs this before it constructs any test instance, so the field initialisers that
        // create images already have a device.
        Headless.main(new String[0]);
    }

    /**
     * The left half gets width / 2 columns and the right half the rest, so a width of 5 splits 2
     * and 3. A two-colour tile shows whether it was drawn mirrored.
     */
    static Image image(int width, int height, int left, int right) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(left);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(right);
        g.fillRect(width / 2, 0, width - width / 2, height);
        return Image.createImage(image);
    }

    @Before
    public void setUp() {
        level.width = 200;
        level.height = 200;
        level.backgroundColor = 0x123456;
        level.tileImages = new Image[] {image(8, 8, 0xff0000, 0x0000ff), image(10, 10, 0x00ff00, 0x00ff00), image(8, 8, 0xffffff, 0xffffff)};
        level.maxTileWidth = 10;
        level.maxTileHeight = 10;
        // Going by the checks below, each row is an image index, x, y and a flip value. Tile 0 is
        // red on the left, so flags 1 and 3 show blue in their first column.
        level.groundTiles = new short[][] {{0, 0, 0, 0}, {0, 10, 0, 1}, {0, 20, 0, 3}};
        // Image 1 is 10x10 green placed at (40, 40), so it spans rows 40 to 49 and its bottom edge
        // is at 50.
        level.objects = new short[][] {{1, 40, 40, 0}};
        level.objectCount = 1;
        // White 8x8 tile at (28, 30), over the top of the hero, whose 10 px frame ends at y 40.
        level.overlayTiles = new short[][] {{2, 28, 30, 0}};
        camera.width = 60;
        camera.height = 60;
        npc.animationIndex = 1;
        pickup.animationIndex = 2;
        pickup.z = 10;
        scene.setLevel(level);
        scene.setHero(hero);
        scene.setNpcs(new Npc[] {npc});
        scene.setEnemies(new EnemySprite[0]);
        scene.setItems(new ItemSprite[0]);
        scene.setPickups(new Bullet[] {pickup});
        scene.setTowers(new Effect[0]);
        scene.setWalls(new Effect[0]);
        scene.setProjectiles(new Bullet[0]);
        scene.setSpecials(new Bullet[0]);
        scene.setEffects(new Bullet[0]);
        scene.setBonuses(new Bonus[0]);
        scene.setAnimations(new Sprite[] {new Sprite(image(20, 10, 0xffff00, 0xffff00), 10, 10),
            new Sprite(image(20, 10, 0xff00ff, 0xff00ff), 10, 10), new Sprite(image(10, 10, 0x00ffff, 0x00ffff), 10, 10)});
        scene.setCamera(camera);
        scene.initDrawOrder();
        hero.setPosition(30, 40);
        npc.setPosition(32, 45);
        pickup.setPosition(10, 58);
    }

    @After
    public void tearDown() {
        // gameWon is static, so it must be reset or the flash would carry into later tests.
        GameCanvas.gameWon = false;
    }

    private int pixel(int x, int y) {
        // Painting before each read makes every call count as a frame. The mask drops the alpha
        // byte.
        scene.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void backgroundAndTilesWithTheirFlips() {
        assertEquals(0x123456, pixel(50, 10));
        assertEquals(0xff0000, pixel(1, 1));
        assertEquals(0x0000ff, pixel(11, 1));
        assertEquals(0x0000ff, pixel(21, 1));
        assertEquals(0x00ff00, pixel(45, 45));
        // The overlay covers the hero.
        assertEquals(0xffffff, pixel(30, 33));
    }

    @Test
    public void spritesAreDrawnInDepthOrder() {
        // The NPC's feet at y 45 are below the hero's at 40, so it is drawn later and its magenta
        // covers the hero's yellow. At y 38 it goes behind the hero.
        assertEquals(0xff00ff, pixel(30, 39));
        npc.setPosition(32, 38);
        assertEquals(0xffff00, pixel(30, 39));
        // Raised by its z.
        assertEquals(0x00ffff, pixel(10, 40));
        // The map object sorts by its bottom edge, so a unit whose feet are above it is covered.
        npc.setPosition(45, 49);
        assertEquals(0x00ff00, pixel(45, 46));
    }

    @Test
    public void hiddenUnitStillCountsDownItsDamage() {
        npc.visible = false;
        npc.damageTimer = 3;
        // The hidden NPC leaves the hero's yellow showing, but the single paint still takes
        // damageTimer from 3 to 2.
        assertEquals(0xffff00, pixel(30, 39));
        assertEquals(2, npc.damageTimer);
    }

    @Test
    public void wonGameFlashesBlackAndWhite() {
        GameCanvas.gameWon = true;
        // Painted frames 1 to 4: black while the count modulo 4 is under 2.
        assertEquals(0x000000, pixel(1, 1));
        assertEquals(0xffffff, pixel(1, 1));
        assertEquals(0xffffff, pixel(1, 1));
        assertEquals(0x000000, pixel(1, 1));
    }

    @Test
    public void shakingCameraMovesEachFrameUntilItsTimerEnds() {
        camera.shaking = true;
        camera.shakeTimer = 3;
        // Four paints move x from -2 to 0 and leave y at -2, and shakeTimer stops at 0 without
        // going below it.
        pixel(0, 0);
        assertEquals(-2, camera.x);
        pixel(0, 0);
        assertEquals(0, camera.x);
        pixel(0, 0);
        pixel(0, 0);
        assertEquals(-2, camera.y);
        assertEquals(0, camera.shakeTimer);
    }
}

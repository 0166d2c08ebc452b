/*
 * Checks SceneView's hero and unit movement, exit triggering, arrival placement and camera
 * arithmetic on a 400x300 level that has no obstacles unless a test adds them. GameCanvas is a
 * Mockito mock. An exit that refuses passage is checked through showMessage, and one that lets the
 * hero through through the scene's actionPending, targetId and actionType fields. setUp resets
 * GameCanvas's static map id and bonus fields, because statics outlive each test instance.
 */
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import org.junit.Before;
import org.junit.Test;

/**
 * SceneView's movement and camera rules, over a MapData whose fields the test fills. The canvas
 * is a mock, so that an exit's message can be checked.
 */
public class SceneViewTest {

    private GameCanvas game = mock(GameCanvas.class);
    private SceneView scene = new SceneView(game);
    private MapData level = new MapData();
    private Player hero = actor(new Player(), 16, 32, 4);
    private Camera camera = new Camera();

    /** An actor whose box 0 is its whole body and box 1 its feet, 8 px tall. */
    static <A extends Actor> A actor(A actor, int width, int height, int speed) {
        actor.width = width;
        actor.height = height;
        actor.speed = speed;
        // Each box is an x offset, y offset, width and height from the actor's position, so the
        // position is its bottom centre. For 16x32 the body is (-8, -32, 16, 32) and the feet are
        // (-8, -8, 16, 8).
        actor.boxes = new short[][] {{(short)-(width / 2), (short)-height, (short)width, (short)height}, {(short)-(width / 2), -8, (short)width, 8}};
        return actor;
    }

    @Before
    public void setUp() {
        level.width = 400;
        level.height = 300;
        // An empty array, not null, so the obstacle checks run and find nothing.
        level.obstacles = new short[0][];
        exits();
        camera.width = 100;
        camera.height = 80;
        scene.setLevel(level);
        scene.setHero(hero);
        scene.setCamera(camera);
        GameCanvas.currentMapId = 0;
        GameCanvas.bonus = 0;
        GameCanvas.bonusOneOwned = false;
    }

    /** Each row: x, y, w, h, target, type, bonus; every exit's message is "m" and its type. */
    private void exits(int[]... rows) {
        level.exits = new short[rows.length][];
        level.exitMessages = new String[rows.length];
        for(int i = 0; i < rows.length; i++) {
            // Values are cast to short, so anything past 32767 would wrap.
            level.exits[i] = new short[7];
            for(int j = 0; j < 7; j++) {
                level.exits[i][j] = (short)rows[i][j];
            }
            level.exitMessages[i] = "m" + rows[i][5];
        }
    }

    /** Walks the hero one step from (x, y) by (dx, dy) as the loop does, then calls that side's method. */
    private void walk(int x, int y, int dx, int dy) {
        hero.setPosition(x, y);
        hero.setVelocityX(dx);
        hero.setVelocityY(dy);
        // The step is applied first, and then one method is picked by direction: down goes to
        // moveHeroUp, left to moveHeroRight, up to checkHeroInteraction with the new position, and
        // anything else to moveHeroLeft.
        scene.moveHero(0);
        if(dy < 0) {
            scene.checkHeroInteraction(hero.getX(), hero.getY());
        } else if(dy > 0) {
            scene.moveHeroUp((byte)0, (byte)0);
        } else if(dx < 0) {
            scene.moveHeroRight((byte)0, (byte)0);
        } else {
            scene.moveHeroLeft((byte)0, (byte)0);
        }
    }

    // One exit 40x40 at (180, 120) of the given type; the hero walks into it from outside.
    private static final int[][] SIDES = {
        // type, start x, start y, dx, dy
        {0, 200, 118, 0, 8}, {8, 200, 196, 0, -8}, {4, 230, 150, -8, 0}, {12, 170, 150, 8, 0}};

    @Test
    public void exitOnEachSideQueuesItsMapChange() {
        for(int[] side : SIDES) {
            // actionPending stays set after a hit, so it is cleared before each side. For type 0,
            // feet at 118 step to 126, inside the exit's 120 to 160.
            scene.actionPending = false;
            exits(new int[] {180, 120, 40, 40, 7, side[0], 0});
            walk(side[1], side[2], side[3], side[4]);
            assertTrue("type " + side[0], scene.actionPending);
            assertEquals(7, scene.targetId);
            assertEquals(side[0], scene.actionType);
        }
        // An exit that lets the hero through never calls the canvas.
        verifyNoInteractions(game);
    }

    @Test
    public void exitOfAnotherSideIsNotMet() {
        exits(new int[] {180, 120, 40, 40, 7, 8, 0});
        // A type 8 exit is met only by an upward step, so stepping down into it queues nothing.
        walk(200, 118, 0, 8);
        assertFalse(scene.actionPending);
    }

    @Test
    public void exitShowsItsMessageWhileTheBonusIsShort() {
        for(int[] side : SIDES) {
            // A bonus column of 1 against GameCanvas.bonus 0 shows the exit's message instead of
            // queuing the change.
            exits(new int[] {180, 120, 40, 40, 7, side[0], 1});
            walk(side[1], side[2], side[3], side[4]);
            assertFalse(scene.actionPending);
            verify(game).showMessage(true, -1, "m" + side[0]);
        }
    }

    @Test
    public void mapEightKeepsItsTopExitClosedWithoutTheFirstBonus() {
        exits(new int[] {180, 120, 40, 40, 7, 8, 0});
        // A bonus of 5 meets the exit's requirement of 0, yet on map 8 the type 8 exit stays shut
        // until bonusOneOwned is set.
        GameCanvas.currentMapId = 8;
        GameCanvas.bonus = 5;
        walk(200, 196, 0, -8);
        assertFalse(scene.actionPending);
        verify(game).showMessage(true, -1, "m8");
        GameCanvas.bonusOneOwned = true;
        walk(200, 196, 0, -8);
        assertTrue(scene.actionPending);
    }

    @Test
    public void arrivingPlacesTheHeroBeyondTheMatchingExit() {
        exits(new int[] {100, 50, 40, 20, 0, 8, 0}, new int[] {100, 200, 40, 20, 0, 3, 0});
        // Entered through a type 8 exit (another map's top edge): placed above this map's bottom
        // exit of type 3, one step clear of it.
        scene.placeHeroAtExit((byte)8);
        // x is the exit's centre, 100 + 40 / 2, and y is 200 less the hero's speed of 4.
        assertEquals(120, hero.getX());
        assertEquals(196, hero.getY());
        // Entered through a type 3 exit: placed below the top exit of type 8, its full height clear.
        scene.placeHeroAtExit((byte)3);
        // That is the exit's top 50, plus its height 20, plus the hero's height 32 and its speed
        // 4, which gives 106.
        assertEquals(50 + 20 + 32 + 4, hero.getY());
    }

    @Test
    public void heroIsPushedOutOfAnObstacleOnTheSideOfItsMove() {
        // The obstacle spans x 180 to 244 and y 120 to 184.
        level.obstacles = new short[][] {{180, 120, 64, 64}};
        walk(210, 118, 0, 8);
        // Feet that would reach 126 end at 119. The later moves show the same one-pixel gap on the
        // other sides: top 185, left 245, right 179.
        assertEquals(120 - 1, hero.getBoxTop(hero.getY(), 1) + hero.getBoxHeight(1));
        walk(210, 194, 0, -8);
        assertEquals(184 + 1, hero.getBoxTop(hero.getY(), 1));
        walk(258, 170, -8, 0);
        assertEquals(244 + 1, hero.getBoxLeft(hero.getX(), 1));
        walk(166, 170, 8, 0);
        assertEquals(180 - 1, hero.getBoxLeft(hero.getX(), 1) + hero.getBoxWidth(1));
        assertEquals(0, hero.getVelocityX());
        assertEquals(0, hero.getVelocityY());
    }

    @Test
    public void heroOverhangingAnObstacleEdgeSlidesOffAtHalfSpeed() {
        level.obstacles = new short[][] {{180, 120, 64, 64}};
        // At x 180 the feet span 172 to 188 and overhang the left edge, so the hero slides left at
        // half its speed of 4. At 246 it slides right.
        walk(180, 118, 0, 8);
        assertEquals(-2, hero.getVelocityX());
        walk(246, 118, 0, 8);
        assertEquals(2, hero.getVelocityX());
    }

    @Test
    public void pushIntoAnotherObstacleIsUndone() {
        // Walking up into the first, the push out below it would end in the second.
        level.obstacles = new short[][] {{180, 120, 64, 64}, {180, 186, 64, 6}};
        // The step ends at 184 inside the first obstacle. A push to feet top 185 would span 185 to
        // 193 and overlap the second obstacle at 186 to 192, so the push is dropped.
        walk(210, 200, 0, -16);
        assertEquals(184, hero.getY());
        assertEquals(0, hero.getVelocityY());
    }

    @Test
    public void heroIsKeptInsideTheLevel() {
        // The limits are half the width (8), the level width less 8 (392), the full height (32)
        // and the level height (300).
        walk(10, 100, -20, 0);
        assertEquals(8, hero.getX());
        walk(390, 100, 20, 0);
        assertEquals(392, hero.getX());
        walk(100, 40, 0, -20);
        assertEquals(32, hero.getY());
        walk(100, 290, 0, 20);
        assertEquals(300, hero.getY());
    }

    @Test
    public void unitStepIntoAnObstacleIsUndone() {
        level.obstacles = new short[][] {{180, 120, 64, 64}};
        EnemySprite unit = actor(new EnemySprite(), 16, 32, 4);
        unit.setPosition(210, 118);
        unit.setVelocityY(8);
        // A unit's step into an obstacle is reverted. A step of -300 from 210 is instead clamped
        // to the level's left limit of 8.
        scene.moveUnit(unit, 0);
        assertEquals(118, unit.getY());
        assertEquals(0, unit.getVelocityY());
        unit.setVelocityX(-300);
        scene.moveUnit(unit, 0);
        assertEquals(8, unit.getX());
    }

    @Test
    public void centerCameraPutsThePointInTheMiddle() {
        // x is 200 - 100 / 2 = 150 and y is 100 - 80 / 2 = 60.
        scene.centerCamera(200, 100);
        assertEquals(150, camera.x);
        assertEquals(60, camera.y);
    }

    @Test
    public void panCameraTowardReportsArrivalInEveryDirection() {
        scene.centerCamera(200, 100);
        // The target x of 250 is 100 away, so the camera moves only 20 and reports false. Targets
        // 10 away, 140 in x or 50 in y, lie within the step and report true.
        assertFalse(scene.panCameraToward(300, 100, 20));
        assertEquals(170, camera.x);
        scene.centerCamera(200, 100);
        assertTrue(scene.panCameraToward(190, 100, 20));
        scene.centerCamera(200, 100);
        assertTrue(scene.panCameraToward(200, 90, 20));
    }

    @Test
    public void centerCameraOnHeroCentresOnTheLevelPosition() {
        camera.x = 100;
        camera.y = 50;
        hero.setPosition(300, 216);
        // The camera centres on the body's middle, 216 - 32 / 2 = 200, so y is 200 - 40. At (390,
        // 290) the results 340 and 234 clamp to 400 - 100 and 300 - 80.
        scene.centerCameraOnHero((byte)0);
        assertEquals(250, camera.x);
        assertEquals(200 - 40, camera.y);
        // Clamped to the level's edges.
        hero.setPosition(390, 290);
        scene.centerCameraOnHero((byte)0);
        assertEquals(300, camera.x);
        assertEquals(220, camera.y);
    }

    @Test
    public void centerCameraOnUnitEasesAQuarterOfTheWay() {
        camera.x = 100;
        camera.y = 100;
        hero.setPosition(190, 156);
        // The target x is 190 - 50 = 140, and a quarter of the 40 gap gives 110. The target y of
        // 156 - 16 - 40 = 100 is already reached.
        scene.centerCameraOnUnit(hero, (byte)0, (byte)0);
        assertEquals(110, camera.x);
        assertEquals(100, camera.y);
    }

    @Test
    public void overlapsCameraPadsSidewaysAndUpward() {
        camera.x = 100;
        camera.y = 100;
        // The camera covers x 100 to 200 and y 100 to 180. x 95 padded by 10 reaches 105 and
        // overlaps, while 85 reaches only 95. y 200 padded 30 upward reaches 170 and overlaps,
        // while y 100 spans 70 to 100 and only touches the top edge.
        assertTrue(scene.overlapsCamera(95, 150, 10, 0));
        assertFalse(scene.overlapsCamera(85, 150, 10, 0));
        assertTrue(scene.overlapsCamera(150, 200, 0, 30));
        assertFalse(scene.overlapsCamera(150, 100, 0, 30));
    }
}

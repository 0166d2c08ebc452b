/*
 * Draws a scrolling top-down scene and moves the hero and other units against the level's bounds,
 * obstacles and exits. The setters hand in the level, the camera and the shared actor arrays.
 * initDrawOrder must run after those setters and before paint, because it sizes the depth table
 * from the array lengths. Each directional move handler does one of two things: it queues a map
 * change through targetId, actionType and actionPending when the hero reaches an exit whose bonus
 * requirement is met, or it pushes the hero clear of the first obstacle it overlaps.
 * placeHeroAtExit later sets the hero beside the matching exit on the next map. paint clears the
 * view and draws ground tiles, then the depth-sorted objects and actors, then the overlay tiles,
 * and finally steps the camera shake.
 */
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps only the references handed in through its setters, plus its own depth table and frame
 * counter; nothing here allocates the actor arrays.
 */
public final class SceneView
{

	/**
	 * Exit rows hold [0] x, [1] y, [2] width, [3] height, [4] the value copied to targetId, [5]
	 * the exit type and [6] the bonus count needed. Obstacle rows hold x, y, width and height.
	 * Tile rows hold an image index, x, y and a transform code.
	 */
	private MapData level;
    private Player hero;
    /**
     * npcs through bonuses each get draw slots in initDrawOrder; effects, specials and animations
     * do not.
     */
    private Npc[] npcs;
    private EnemySprite[] enemies;
    private ItemSprite[] items;
    private Effect[] towers;
    private Effect[] walls;
    private Bullet[] projectiles;
    private Bullet[] effects;
    private Bullet[] specials;
    private Bullet[] pickups;
    private Bonus[] bonuses;
    /**
     * Indexed by each drawable's animationIndex; draw takes a screen position, an action and a
     * frame.
     */
    private Sprite[] animations;
    /**
     * Changed in place by every camera helper here and by the shake at the end of paint.
     */
    private Camera camera;
    /**
     * Written together with actionType and actionPending by the four directional handlers when the
     * hero touches an exit it may use; nothing in this class reads or resets them.
     */
    public int targetId = -1;
    public byte actionType = -1;
    public boolean actionPending = false;
    /**
     * One row per depth-sorted entry: [0] kind (0 object, 1 hero, 2 npc, 3 enemy, 4 item, 5
     * pickup, 6 tower, 7 wall, 8 projectile, 9 bonus), [1] index within that kind's array, [2]
     * depth key. Rows are swapped while sorting, so a row's position changes from frame to frame.
     */
    private int[][] drawOrder;
    /**
     * End-exclusive block boundaries inside drawOrder, from the first npc slot at [0] to the end
     * of the bonus block at [8].
     */
    private int[] drawOffsets;
    private GameCanvas game;
    // Maps an entry side to the exit type on the opposite side
    private static final byte[] oppositeExit = new byte[] {
         11,10,9,8,
         15,14,13,12,
         3,2,1,0, 
         7,6,5,4,
         21,20,23,22,17,16,
         19,18
    };
    /**
     * Incremented once per paint; only its value modulo 4 is read, for the win flash.
     */
    private int frameCounter;
    /**
     * Read from index 0 to 6 while the drawn columns narrow, so each later colour lands on top of
     * the earlier, wider one.
     */
    private static final int[] shadeColors = new int[] {
        6160639,11993343,13631743,15139071,16711897,16743374,16777215};

    /**
     * game is used only to show exit messages.
     */
    public SceneView(GameCanvas game)
    {
        this.game = game;
    }

    /**
     * Each setter stores the given reference as is. After the level or any array counted in
     * initDrawOrder changes length, initDrawOrder has to run again before paint.
     */
    public final void setLevel(MapData level)
    {
        this.level = level;
    }

    public final void setHero(Player player)
    {
        hero = player;
    }

    public final void setNpcs(Npc[] units)
    {
        npcs = units;
    }

    public final void setEnemies(EnemySprite[] units)
    {
        enemies = units;
    }

    public final void setItems(ItemSprite[] objs)
    {
        items = objs;
    }

    public final void setPickups(Bullet[] parts)
    {
        pickups = parts;
    }

    public final void setTowers(Effect[] structs)
    {
        towers = structs;
    }

    public final void setWalls(Effect[] defenses)
    {
        walls = defenses;
    }

    public final void setProjectiles(Bullet[] shots)
    {
        projectiles = shots;
    }

    public final void setSpecials(Bullet[] fx)
    {
        specials = fx;
    }

    public final void setEffects(Bullet[] particles)
    {
        effects = particles;
    }

    public final void setBonuses(Bonus[] bonuses)
    {
        this.bonuses = bonuses;
    }

    public final void setAnimations(Sprite[] anims)
    {
        animations = anims;
    }

    public final void setCamera(Camera cam)
    {
        camera = cam;
    }

    /**
     * Places the hero just outside the first exit whose type matches the exit across from the side
     * entered. exitType must be 0..23, or the table lookup throws. If no exit matches, the hero
     * stays where it is.
     */
    public final void placeHeroAtExit(byte exitType)
    {
        // Exit types form four groups: 0..3 and 16..17 are handled by moveHeroUp, 8..11 and 20..21
        // by checkHeroInteraction, 12..15 and 22..23 by moveHeroLeft, and 4..7 and 18..19 by
        // moveHeroRight. The table maps each type onto the paired group, and applying it twice
        // returns the original type, e.g. 16 gives 21 and 21 gives 16.
        for(int i = 0; i < level.exits.length; i++)
        {
            // Only the first exit of the looked-up type is used, because of the return after the
            // switch.
            if(level.exits[i][5] != oppositeExit[exitType])
                continue;
            switch(level.exits[i][5])
            {
            default:
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 16:
            case 17:
                // Centred horizontally on the exit, one step above its top edge. An exit at x 100,
                // width 20, y 40 with speed 4 places the hero at (110, 36).
                hero.setPosition(level.exits[i][0] + (level.exits[i][2] >> 1), level.exits[i][1] - hero.getSpeed());
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 18:
            case 19:
                // Places the hero half its width plus one step beyond the exit's right edge,
                // centred vertically, so it does not start inside the exit.
                hero.setPosition((level.exits[i][0] + level.exits[i][2]) + (hero.getWidth() >> 1) + hero.getSpeed(), level.exits[i][1] + (level.exits[i][3] >> 1));
                break;

            case 8:
            case 9:
            case 10:
            case 11:
            case 20:
            case 21:
                // Below the exit's bottom edge by the hero's height plus one step. With exit y 40,
                // height 10, hero height 30 and speed 4, y becomes 84, and x is the exit's middle.
                hero.setPosition(level.exits[i][0] + (level.exits[i][2] >> 1), (level.exits[i][1] + level.exits[i][3]) + hero.getHeight() + hero.getSpeed());
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 23:
                // Mirror of the right-side case: half the hero's width plus one step left of the
                // exit's left edge.
                hero.setPosition((level.exits[i][0] - (hero.getWidth() >> 1)) - hero.getSpeed(), level.exits[i][1] + (level.exits[i][3] >> 1));
                break;
            }
            return;
        }

    }

    /**
     * Unlike centerCameraOnHero, this does not keep the camera inside the level.
     */
    public final void centerCamera(int x, int y)
    {
        camera.x = x - (camera.width >> 1);
        camera.y = y - (camera.height >> 1);
    }

    /**
     * Moves the view centre one step toward the target and reports whether the centre is now
     * within that step's size of it.
     */
    public final boolean panCameraToward(int targetX, int targetY, int speed)
    {
        int pull[] = Graphics2Util.getDirection(camera.x + (camera.width >> 1), camera.y + (camera.height >> 1), targetX, targetY);
        // Each direction component is multiplied by speed and shifted right by 8, which divides by
        // 256 and rounds toward negative infinity. A pull of 181 with speed 4 gives 724 >> 8 = 2,
        // while -181 gives -3.
        int dx = (pull[0] * speed) >> 8;
        int dy = (pull[1] * speed) >> 8;
        camera.x += dx;
        camera.y += dy;
        // The tolerance is the size of this frame's step, so the camera stops instead of
        // overshooting back and forth around the target.
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // An axis whose step rounded to 0 needs an exact match. If both steps are 0 while away
        // from the target, the camera does not move and the call returns false.
        if(camera.x + (camera.width >> 1) >= targetX - dx && camera.x + (camera.width >> 1) <= targetX + dx && camera.y + (camera.height >> 1) >= targetY - dy && camera.y + (camera.height >> 1) <= targetY + dy)
            return true;
        else
            return false;
    }

    /**
     * viewMode is not read and the hero centre is taken with mode 0; the zero move afterwards only
     * applies the level clamping.
     */
    public final void centerCameraOnHero(byte viewMode)
    {
        camera.x = hero.getCenterX((byte)0) - (camera.width >> 1);
        camera.y = hero.getCenterY((byte)0) - (camera.height >> 1);
        moveCameraClamped(0, 0);
    }

    public final void centerCameraOnUnit(Actor unit, byte coordMode, byte viewMode)
    {
        // Moves a quarter of the remaining offset per call. An offset of 40 gives steps of 10, 7,
        // 5, 4 and so on, until a positive remainder under 4 shifts to 0 and up to 3 pixels stay.
        // A negative offset keeps stepping by at least -1, because -1 >> 2 is -1.
        moveCameraClamped((unit.getCenterX((byte)0) - camera.x - (camera.width >> 1)) >> 2, (unit.getCenterY((byte)0) - camera.y - (camera.height >> 1)) >> 2);
    }

    private void moveCameraClamped(int dx, int dy)
    {
        camera.x += dx;
        camera.y += dy;
        // The outer test only skips the loops in the common case; each loop moves one pixel per
        // pass until that edge is inside the level.
        if(camera.x < 0 || camera.y < 0 || camera.x + camera.width > level.width || camera.y + camera.height > level.height)
        {
            // When the level is smaller than the view, the right and bottom loops run last and
            // win, leaving x or y negative. A level width of 200 with a view of 240 ends with x =
            // -40.
            for(; camera.x < 0; camera.x++);
            for(; camera.y < 0; camera.y++);
            for(; camera.x + camera.width > level.width; camera.x--);
            for(; camera.y + camera.height > level.height; camera.y--);
        }
    }

    /**
     * The unit moves first and is then corrected, so a caller sees the corrected position.
     */
    public final void moveUnit(Actor unit, int unused)
    {
        unit.move();
        // Bounds are tested with the unit's box 1, but the nudging loops below use its sprite
        // size, treating x as the horizontal centre and y as the bottom edge.
        if(unit.getBoxLeft(unit.getX(), 1) < 0 || unit.getBoxTop(unit.getY(), 1) < 0 || unit.getBoxLeft(unit.getX(), 1) + unit.getBoxWidth(1) > level.width || unit.getBoxTop(unit.getY(), 1) + unit.getBoxHeight(1) > level.height)
        {
            for(; unit.getX() - (unit.getWidth() >> 1) < 0; unit.translate(1, 0));
            for(; unit.getY() - unit.getHeight() < 0; unit.translate(0, 1));
            for(; unit.getX() + (unit.getWidth() >> 1) > level.width; unit.translate(-1, 0));
            for(; unit.getY() > level.height; unit.translate(0, -1));
            // Any bounds correction counts as a collision for the unit.
            unit.setCollided(true);
        }
        // Only the first overlapping obstacle matters: the move is undone, motion stops and the
        // method returns without checking the rest.
        for(int i = 0; i < level.obstacles.length; i++)
        {
            if(!unit.collides(unit.getX(), unit.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], 1, 1))
            {
                continue;
            } else
            {
                unit.undoMove();
                unit.stop();
                unit.setCollided(true);
                return;
            }
        }

    }

    /**
     * Same bounds nudging as moveUnit, but tested with box 0, with no collided flag and no
     * obstacle check; the hero's obstacles are handled by the four directional handlers.
     */
    public final void moveHero(int unused)
    {
        hero.move();
        if(hero.getBoxLeft(hero.getX(), 0) < 0 || hero.getBoxTop(hero.getY(), 0) < 0 || hero.getBoxLeft(hero.getX(), 0) + hero.getBoxWidth(0) > level.width || hero.getBoxTop(hero.getY(), 0) + hero.getBoxHeight(0) > level.height)
        {
            // Each loop moves one pixel per pass, so a hero far outside the level takes as many
            // passes as pixels it is out.
            for(; hero.getX() - (hero.getWidth() >> 1) < 0; hero.translate(1, 0));
            for(; hero.getY() - hero.getHeight() < 0; hero.translate(0, 1));
            for(; hero.getX() + (hero.getWidth() >> 1) > level.width; hero.translate(-1, 0));
            for(; hero.getY() > level.height; hero.translate(0, -1));
        }
    }

    /**
     * Handles a move up, pushing the hero out below an obstacle. An exit of type 8..11 or 20..21
     * either queues a map change through targetId and actionType, or shows that exit's message.
     * The caller is expected to act on actionPending.
     */
    public final void checkHeroInteraction(int x, int y)
    {
        // Exit scan: any exit of type 8..11 or 20..21 that touches the hero's box 0 ends the
        // method, so obstacle pushing is skipped on a frame that reaches an exit.
        int i = 0;
        do
        {
            if(i >= level.exits.length)
                break;
            if((level.exits[i][5] >= 8 && level.exits[i][5] <= 11 || level.exits[i][5] >= 20 && level.exits[i][5] <= 21) && hero.collides(hero.getX(), hero.getY(), level.exits[i][0], level.exits[i][1], level.exits[i][2], level.exits[i][3], 0, 1))
            {
                 // On map id 8 without bonusOneOwned, the exit message is shown even when the
                 // bonus count would be enough.
                 if(GameCanvas.currentMapId == 8 && !GameCanvas.bonusOneOwned)
                 {
                     game.showMessage(true, -1, level.exitMessages[i]);
                     return;
                 } else
                 if(GameCanvas.bonus >= level.exits[i][6])
                 {
                     // Reached when GameCanvas.bonus is at least the exit's column 6, equal counts
                     // included; the map change itself is left to whoever reads actionPending.
                     actionPending = true;
                     targetId = level.exits[i][4];
                     actionType = (byte)level.exits[i][5];
                     return;
                 } else
                 {
                     game.showMessage(true, -1, level.exitMessages[i]);
                     return;
                 }
            }
            i++;
        } while(true);
        // Holds the sideways slide chosen below so it stays on the hero after the push; it stays 0
        // when no slide is chosen.
        int velocity = 0;
        for(i = 0; i < level.obstacles.length; i++)
        {
            // Only the first obstacle overlapping box 1 is resolved.
            if(!hero.collides(hero.getX(), hero.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], 1, 1))
                continue;
            // Push the hero out below the obstacle, sliding sideways
            resolve:
            {
                // A hero whose box 0 is no wider than the obstacle slides left if its left edge is
                // at or left of the obstacle's. It goes straight if its right edge is strictly
                // inside the obstacle's. Otherwise it falls through to the rightward slide at the
                // end.
                if(hero.getBoxWidth(0) <= level.obstacles[i][2])
                {
                    if(hero.getBoxLeft(hero.getX(), 0) <= level.obstacles[i][0])
                    {
                        // Unary minus binds before the shift, so the left slide is (-speed) >> 1:
                        // speed 5 gives -3, while the right slide 5 >> 1 gives 2.
                        hero.setVelocityX(-hero.getSpeed() >> 1);
                        // Moves box 1's top to one pixel below the obstacle's bottom edge:
                        // obstacle y 60, height 10 and box top 65 give 60 + 10 - 65 + 1 = 6.
                        hero.setVelocityY((level.obstacles[i][1] + level.obstacles[i][3]) - hero.getBoxTop(hero.getY(), 1) + 1);
                        velocity = hero.getVelocityX();
                        break resolve;
                    }
                    if(hero.getBoxLeft(hero.getX(), 0) + hero.getBoxWidth(0) < level.obstacles[i][0] + level.obstacles[i][2])
                    {
                        hero.setVelocityX(0);
                        hero.setVelocityY((level.obstacles[i][1] + level.obstacles[i][3]) - hero.getBoxTop(hero.getY(), 1) + 1);
                        break resolve;
                    }
                } else
                if(hero.getBoxLeft(hero.getX(), 1) + (hero.getBoxWidth(1) >> 1) <= level.obstacles[i][0] + (level.obstacles[i][2] >> 1))
                {
                    // For a hero wider than the obstacle, the centres of box 1 and the obstacle
                    // are compared: at or left of centre slides left, otherwise the fall-through
                    // below slides right.
                    hero.setVelocityX(-hero.getSpeed() >> 1);
                    hero.setVelocityY((level.obstacles[i][1] + level.obstacles[i][3]) - hero.getBoxTop(hero.getY(), 1) + 1);
                    velocity = hero.getVelocityX();
                    break resolve;
                }
                hero.setVelocityX(hero.getSpeed() >> 1);
                hero.setVelocityY((level.obstacles[i][1] + level.obstacles[i][3]) - hero.getBoxTop(hero.getY(), 1) + 1);
                velocity = hero.getVelocityX();
            }
            // Applies the push and the slide in one move, then leaves only the slide on the hero.
            hero.move();
            hero.setVelocityX(velocity);
            hero.setVelocityY(0);
            // If the pushed position lands in any obstacle, settleHero undoes this move and stops
            // the hero.
            settleHero(1);
            return;
        }

    }

    /**
     * Handles exits of type 0..3 and 16..17 and pushes the hero out above an obstacle, choosing
     * the sideways slide the same way as checkHeroInteraction.
     */
    public final void moveHeroUp(byte unused, byte heroIndex)
    {
        int i = 0;
        do
        {
            if(i >= level.exits.length)
                break;
            if((level.exits[i][5] >= 0 && level.exits[i][5] <= 3 || level.exits[i][5] >= 16 && level.exits[i][5] <= 17) && hero.collides(hero.getX(), hero.getY(), level.exits[i][0], level.exits[i][1], level.exits[i][2], level.exits[i][3], 0, 1))
            {
                if(GameCanvas.bonus >= level.exits[i][6])
                {
                    actionPending = true;
                    targetId = level.exits[i][4];
                    actionType = (byte)level.exits[i][5];
                } else
                {
                    game.showMessage(true, -1, level.exitMessages[i]);
                }
                return;
            }
            i++;
        } while(true);
        int velocity = 0;
        // As in the other handlers, only the first obstacle hit by box 1 is pushed against.
        for(i = 0; i < level.obstacles.length; i++)
        {
            if(!hero.collides(hero.getX(), hero.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], 1, 1))
                continue;
            // Push the hero out above the obstacle, sliding sideways
            resolve:
            {
                if(hero.getBoxWidth(0) <= level.obstacles[i][2])
                {
                    if(hero.getBoxLeft(hero.getX(), 0) <= level.obstacles[i][0])
                    {
                        hero.setVelocityX(-hero.getSpeed() >> 1);
                        // Puts box 1's bottom one pixel above the obstacle's top: box top 50 and
                        // height 20 give a bottom of 70, so with obstacle y 60 the step is -(70 -
                        // 60 + 1) = -11.
                        hero.setVelocityY(-((hero.getBoxTop(hero.getY(), 1) + hero.getBoxHeight(1)) - level.obstacles[i][1] + 1));
                        velocity = hero.getVelocityX();
                        break resolve;
                    }
                    if(hero.getBoxLeft(hero.getX(), 0) + hero.getBoxWidth(0) < level.obstacles[i][0] + level.obstacles[i][2])
                    {
                        hero.setVelocityX(0);
                        hero.setVelocityY(-((hero.getBoxTop(hero.getY(), 1) + hero.getBoxHeight(1)) - level.obstacles[i][1] + 1));
                        break resolve;
                    }
                } else
                if(hero.getBoxLeft(hero.getX(), 1) + (hero.getBoxWidth(1) >> 1) <= level.obstacles[i][0] + (level.obstacles[i][2] >> 1))
                {
                    hero.setVelocityX(-hero.getSpeed() >> 1);
                    hero.setVelocityY(-((hero.getBoxTop(hero.getY(), 1) + hero.getBoxHeight(1)) - level.obstacles[i][1] + 1));
                    velocity = hero.getVelocityX();
                    break resolve;
                }
                hero.setVelocityX(hero.getSpeed() >> 1);
                hero.setVelocityY(-((hero.getBoxTop(hero.getY(), 1) + hero.getBoxHeight(1)) - level.obstacles[i][1] + 1));
                velocity = hero.getVelocityX();
            }
            hero.move();
            hero.setVelocityX(velocity);
            hero.setVelocityY(0);
            settleHero(1);
            return;
        }

    }

    /**
     * Handles exits of type 12..15 and 22..23 and pushes the hero out to the left, choosing a
     * vertical slide from box heights and tops the way the up and down handlers use widths and
     * left edges.
     */
    public final void moveHeroLeft(byte unused, byte heroIndex)
    {
        int i = 0;
        do
        {
            if(i >= level.exits.length)
                break;
            if((level.exits[i][5] >= 12 && level.exits[i][5] <= 15 || level.exits[i][5] >= 22 && level.exits[i][5] <= 23) && hero.collides(hero.getX(), hero.getY(), level.exits[i][0], level.exits[i][1], level.exits[i][2], level.exits[i][3], 0, 1))
            {
                if(GameCanvas.bonus >= level.exits[i][6])
                {
                    actionPending = true;
                    targetId = level.exits[i][4];
                    actionType = (byte)level.exits[i][5];
                } else
                {
                    game.showMessage(true, -1, level.exitMessages[i]);
                }
                return;
            }
            i++;
        } while(true);
        int velocity = 0;
        for(i = 0; i < level.obstacles.length; i++)
        {
            if(!hero.collides(hero.getX(), hero.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], 1, 1))
                continue;
            // Push the hero out to the left of the obstacle, sliding vertically
            resolve:
            {
                if(hero.getBoxHeight(0) <= level.obstacles[i][3])
                {
                    if(hero.getBoxTop(hero.getY(), 0) <= level.obstacles[i][1])
                    {
                        // Puts box 1's right edge one pixel left of the obstacle's left edge: box
                        // left 30, width 16 and obstacle x 40 give -(46 - 40 + 1) = -7.
                        hero.setVelocityX(-((hero.getBoxLeft(hero.getX(), 1) + hero.getBoxWidth(1)) - level.obstacles[i][0] + 1));
                        hero.setVelocityY(-hero.getSpeed() >> 1);
                        velocity = hero.getVelocityY();
                        break resolve;
                    }
                    if(hero.getBoxTop(hero.getY(), 0) + hero.getBoxHeight(0) < level.obstacles[i][1] + level.obstacles[i][3])
                    {
                        hero.setVelocityX(-((hero.getBoxLeft(hero.getX(), 1) + hero.getBoxWidth(1)) - level.obstacles[i][0] + 1));
                        hero.setVelocityY(0);
                        break resolve;
                    }
                } else
                if(hero.getBoxTop(hero.getY(), 1) + (hero.getBoxHeight(1) >> 1) <= level.obstacles[i][1] + (level.obstacles[i][3] >> 1))
                {
                    hero.setVelocityX(-((hero.getBoxLeft(hero.getX(), 1) + hero.getBoxWidth(1)) - level.obstacles[i][0] + 1));
                    hero.setVelocityY(-hero.getSpeed() >> 1);
                    velocity = hero.getVelocityY();
                    break resolve;
                }
                hero.setVelocityX(-((hero.getBoxLeft(hero.getX(), 1) + hero.getBoxWidth(1)) - level.obstacles[i][0] + 1));
                hero.setVelocityY(hero.getSpeed() >> 1);
                velocity = hero.getVelocityY();
            }
            hero.move();
            // Horizontal velocity is cleared so only the vertical slide persists; in the straight
            // case velocity is 0 and the hero ends at rest.
            hero.setVelocityX(0);
            hero.setVelocityY(velocity);
            settleHero(1);
            return;
        }

    }

    /**
     * Handles exits of type 4..7 and 18..19 and pushes the hero out to the right of an obstacle.
     */
    public final void moveHeroRight(byte unused, byte heroIndex)
    {
    	int i = 0;
        do
        {
            if(i >= level.exits.length)
                break;
            if((level.exits[i][5] >= 4 && level.exits[i][5] <= 7 || level.exits[i][5] >= 18 && level.exits[i][5] <= 19) && hero.collides(hero.getX(), hero.getY(), level.exits[i][0], level.exits[i][1], level.exits[i][2], level.exits[i][3], 0, 1))
            {
                if(GameCanvas.bonus >= level.exits[i][6])
                {
                    actionPending = true;
                    targetId = level.exits[i][4];
                    actionType = (byte)level.exits[i][5];
                } else
                {
                    game.showMessage(true, -1, level.exitMessages[i]);
                }
                return;
            }
            i++;
        } while(true);
        int velocity = 0;
        for(i = 0; i < level.obstacles.length; i++)
        {
            if(!hero.collides(hero.getX(), hero.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], 1, 1))
                continue;
            // Push the hero out to the right of the obstacle, sliding vertically
            resolve:
            {
                if(hero.getBoxHeight(0) <= level.obstacles[i][3])
                {
                    if(hero.getBoxTop(hero.getY(), 0) <= level.obstacles[i][1])
                    {
                        // Puts box 1's left edge one pixel past the obstacle's right edge:
                        // obstacle x 40, width 20 and box left 55 give 40 + 20 - 55 + 1 = 6,
                        // moving the left edge to 61.
                        hero.setVelocityX((level.obstacles[i][0] + level.obstacles[i][2]) - hero.getBoxLeft(hero.getX(), 1) + 1);
                        hero.setVelocityY(-hero.getSpeed() >> 1);
                        velocity = hero.getVelocityY();
                        break resolve;
                    }
                    if(hero.getBoxTop(hero.getY(), 0) + hero.getBoxHeight(0) < level.obstacles[i][1] + level.obstacles[i][3])
                    {
                        hero.setVelocityX((level.obstacles[i][0] + level.obstacles[i][2]) - hero.getBoxLeft(hero.getX(), 1) + 1);
                        hero.setVelocityY(0);
                        break resolve;
                    }
                } else
                if(hero.getBoxTop(hero.getY(), 1) + (hero.getBoxHeight(1) >> 1) <= level.obstacles[i][1] + (level.obstacles[i][3] >> 1))
                {
                    hero.setVelocityX((level.obstacles[i][0] + level.obstacles[i][2]) - hero.getBoxLeft(hero.getX(), 1) + 1);
                    hero.setVelocityY(-hero.getSpeed() >> 1);
                    velocity = hero.getVelocityY();
                    break resolve;
                }
                hero.setVelocityX((level.obstacles[i][0] + level.obstacles[i][2]) - hero.getBoxLeft(hero.getX(), 1) + 1);
                hero.setVelocityY(hero.getSpeed() >> 1);
                velocity = hero.getVelocityY();
            }
            hero.move();
            hero.setVelocityX(0);
            hero.setVelocityY(velocity);
            settleHero(1);
            return;
        }

    }

    /**
     * box selects which hero box is tested, and the four handlers pass 1. The first overlap undoes
     * the last move, stops the hero and flags the collision.
     */
    private void settleHero(int box)
    {
        for(int i = 0; i < level.obstacles.length; i++)
            if(!hero.collides(hero.getX(), hero.getY(), level.obstacles[i][0], level.obstacles[i][1], level.obstacles[i][2], level.obstacles[i][3], box, 1))
            {
                continue;
            } else
            {
                hero.undoMove();
                hero.stop();
                hero.setCollided(true);
                return;
            }

    }

    /**
     * Must run after setLevel and every array setter it counts, and before paint. Objects fill
     * slots from 0, the hero sits at objectCount, then each kind follows in order. With
     * objectCount 3, two npcs and one enemy, the npcs take slots 4..5 and the enemy takes slot 6.
     */
    public final void initDrawOrder()
    {
        drawOffsets = new int[9];
        // The +1 reserves the hero slot. paint writes objects and the hero using
        // level.objects.length, so objectCount must equal that length for the blocks to line up.
        drawOffsets[0] = level.objectCount + 1;
        drawOffsets[1] = drawOffsets[0] + npcs.length;
        drawOffsets[2] = drawOffsets[1] + enemies.length;
        drawOffsets[3] = drawOffsets[2] + items.length;
        drawOffsets[4] = drawOffsets[3] + pickups.length;
        drawOffsets[5] = drawOffsets[4] + towers.length;
        drawOffsets[6] = drawOffsets[5] + walls.length;
        drawOffsets[7] = drawOffsets[6] + projectiles.length;
        drawOffsets[8] = drawOffsets[7] + bonuses.length;
        // Rows are allocated once here; paint only overwrites their values.
        drawOrder = new int[drawOffsets[8]][];
        for(int i = 0; i < drawOrder.length; i++)
            drawOrder[i] = new int[3];

    }

    /**
     * x is treated as a horizontal centre with paddingW on each side, and y as a bottom edge with
     * paddingH above it that must lie strictly below the camera's top. With camera x 0 and width
     * 240, x 250 with paddingW 16 passes, because 234 < 240.
     */
    public final boolean overlapsCamera(int x, int y, int paddingW, int paddingH)
    {
        if(x + paddingW > camera.x && x - paddingW < camera.x + camera.width && y > camera.y && y - paddingH < camera.y + camera.height)
            return true;
        else
            return false;
    }

    public final void paint(Graphics graphics)
    {
    	int i;
        // Counts paint calls, so the flash speed follows the frame rate.
        frameCounter++;
        // In the won state, ground tiles and effects are skipped and the view flashes black for
        // two frames, then white for two.
        if(!GameCanvas.gameWon)
        {
            fillRect(graphics, level.backgroundColor, camera.screenX, camera.screenY, camera.width, camera.height);
            // Tiles are placed by their top-left corner, so the cull window is widened by
            // maxTileWidth and maxTileHeight on the left and top to keep partly visible tiles.
            for(i = 0; i < level.groundTiles.length; i++)
                if(level.groundTiles[i][2] >= camera.y - level.maxTileHeight && level.groundTiles[i][2] <= camera.y + camera.height && level.groundTiles[i][1] >= camera.x - level.maxTileWidth && level.groundTiles[i][1] <= camera.x + camera.width)
                    switch(level.groundTiles[i][3])
                    {
                    // Transform 0 draws the image as is, codes 1 to 3 go through
                    // GameCanvas.drawImageRegion with a Sprite transform, and any other code draws
                    // nothing.
                    case 0:
                        graphics.drawImage(level.tileImages[level.groundTiles[i][0]], level.groundTiles[i][1] - camera.x, level.groundTiles[i][2] - camera.y, 0);
                        break;

                    case 1:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.groundTiles[i][0]], TRANS_MIRROR, level.groundTiles[i][1] - camera.x, level.groundTiles[i][2] - camera.y, 0);
                        break;

                    case 2:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.groundTiles[i][0]], TRANS_MIRROR_ROT180, level.groundTiles[i][1] - camera.x, level.groundTiles[i][2] - camera.y, 0);
                        break;

                    case 3:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.groundTiles[i][0]], TRANS_ROT180, level.groundTiles[i][1] - camera.x, level.groundTiles[i][2] - camera.y, 0);
                        break;
                    }

            // Effects are drawn under everything else, with no culling or visibility test, and
            // each one advances a frame per paint.
            for(i = 0; i < effects.length; i++)
            {
                animations[effects[i].animationIndex].draw(graphics, effects[i].getX() - camera.x, effects[i].getY() - camera.y, effects[i].getAction(), effects[i].getFrame());
                effects[i].nextFrame();
            }
        } else
        if(frameCounter % 4 < 2)
            fillRect(graphics, 0, camera.screenX, camera.screenY, camera.width, camera.height);
        else
            fillRect(graphics, 0xffffff, camera.screenX, camera.screenY, camera.width, camera.height);
        // Objects are keyed by their bottom edge (top y plus image height) so they sort against
        // actors, whose y is their bottom.
        for(i = 0; i < level.objects.length; i++)
        {
            drawOrder[i][0] = 0;
            drawOrder[i][1] = i;
            drawOrder[i][2] = level.objects[i][2] + level.tileImages[level.objects[i][0]].getHeight();
        }

        drawOrder[level.objects.length][0] = 1;
        drawOrder[level.objects.length][1] = 0;
        // The hero always gets a slot; visibility is only checked at draw time.
        drawOrder[level.objects.length][2] = hero.getY();
        int index = 0;
        for(i = drawOffsets[0]; i < drawOffsets[1]; i++)
        {
            drawOrder[i][0] = 2;
            drawOrder[i][1] = index;
            drawOrder[i][2] = npcs[index].getY();
            index++;
        }

        index = 0;
        for(i = drawOffsets[1]; i < drawOffsets[2]; i++)
        {
            drawOrder[i][0] = 3;
            drawOrder[i][1] = index;
            drawOrder[i][2] = enemies[index].getY();
            index++;
        }

        index = 0;
        for(i = drawOffsets[2]; i < drawOffsets[3]; i++)
        {
            drawOrder[i][0] = 4;
            drawOrder[i][1] = index;
            drawOrder[i][2] = items[index].getY();
            index++;
        }

        index = 0;
        for(i = drawOffsets[3]; i < drawOffsets[4]; i++)
        {
            drawOrder[i][0] = 5;
            drawOrder[i][1] = index;
            // Pickups, towers, walls and projectiles are keyed by y plus z and drawn z pixels
            // higher, at y minus z.
            drawOrder[i][2] = pickups[index].getY() + pickups[index].getZ();
            index++;
        }

        index = 0;
        for(i = drawOffsets[4]; i < drawOffsets[5]; i++)
        {
            drawOrder[i][0] = 6;
            drawOrder[i][1] = index;
            drawOrder[i][2] = towers[index].getY() + towers[index].getZ();
            index++;
        }

        index = 0;
        for(i = drawOffsets[5]; i < drawOffsets[6]; i++)
        {
            drawOrder[i][0] = 7;
            drawOrder[i][1] = index;
            drawOrder[i][2] = walls[index].getY() + walls[index].getZ();
            index++;
        }

        index = 0;
        for(i = drawOffsets[6]; i < drawOffsets[7]; i++)
        {
            drawOrder[i][0] = 8;
            drawOrder[i][1] = index;
            drawOrder[i][2] = projectiles[index].getY() + projectiles[index].getZ();
            index++;
        }

        index = 0;
        for(i = drawOffsets[7]; i < drawOffsets[8]; i++)
        {
            drawOrder[i][0] = 9;
            drawOrder[i][1] = index;
            // Bonuses are keyed by plain y, though they are drawn at y minus z.
            drawOrder[i][2] = bonuses[index].y;
            index++;
        }

        // Sort by depth so that lower entries are drawn on top
        int tempOrder[] = null;
        // Exchange sort, ascending by key: larger keys end up later and are drawn over smaller
        // ones. It is not stable: keys 2, 2, 1 for A, B, C end as C, B, A, so tie order depends on
        // slot positions.
        for(i = 0; i < drawOrder.length; i++)
        {
            for(int j = i + 1; j < drawOrder.length; j++)
                if(drawOrder[j][2] < drawOrder[i][2])
                {
                    tempOrder = drawOrder[j];
                    drawOrder[j] = drawOrder[i];
                    drawOrder[i] = tempOrder;
                }

        }

        // Each row dispatches on its kind; only objects are culled against the camera here, and
        // the other kinds are drawn whenever visible.
        for(i = 0; i < drawOrder.length; i++)
        {
            switch(drawOrder[i][0])
            {
            case 0:
                // In the won state objects are not drawn at all, though they still took part in
                // sorting.
                if(!GameCanvas.gameWon && level.objects[drawOrder[i][1]][2] >= camera.y - level.maxTileHeight && level.objects[drawOrder[i][1]][2] <= camera.y + camera.height && level.objects[drawOrder[i][1]][1] >= camera.x - level.maxTileWidth && level.objects[drawOrder[i][1]][1] <= camera.x + camera.width)
                    switch(level.objects[drawOrder[i][1]][3])
                    {
                    case 0:
                        graphics.drawImage(level.tileImages[level.objects[drawOrder[i][1]][0]], level.objects[drawOrder[i][1]][1] - camera.x, level.objects[drawOrder[i][1]][2] - camera.y, 0);
                        break;

                    case 1:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.objects[drawOrder[i][1]][0]], TRANS_MIRROR, level.objects[drawOrder[i][1]][1] - camera.x, level.objects[drawOrder[i][1]][2] - camera.y, 0);
                        break;

                    case 2:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.objects[drawOrder[i][1]][0]], TRANS_MIRROR_ROT180, level.objects[drawOrder[i][1]][1] - camera.x, level.objects[drawOrder[i][1]][2] - camera.y, 0);
                        break;

                    case 3:
                        GameCanvas.drawImageRegion(graphics, level.tileImages[level.objects[drawOrder[i][1]][0]], TRANS_ROT180, level.objects[drawOrder[i][1]][1] - camera.x, level.objects[drawOrder[i][1]][2] - camera.y, 0);
                        break;
                    }
                break;

            case 1:
                if(hero.visible)
                {
                	// The shadow goes first so the sprite covers it.
                	paintShadow(graphics, hero.getX() - camera.x, hero.getY() - camera.y, hero.getWidth());
                    animations[hero.getAnimationIndex()].draw(graphics, hero.getX() - camera.x, hero.getY() - camera.y, hero.getAction(), hero.getFrame());
                    // In state 5 with a state timer of 0..14, seven columns are drawn from the
                    // hero's bottom up one camera height. Each is centred on the hero, narrowing
                    // from 14 pixels wide to 2.
                    if(hero.getState() == 5)
                    {
                        if(hero.getStateTimer() < 15 && hero.getStateTimer() >= 0 || hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 7) - camera.x, hero.getY() - camera.height - camera.y, 14, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 6) - camera.x, hero.getY() - camera.height - camera.y, 12, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 5) - camera.x, hero.getY() - camera.height - camera.y, 10, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 4) - camera.x, hero.getY() - camera.height - camera.y, 8, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 3) - camera.x, hero.getY() - camera.height - camera.y, 6, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 2) - camera.x, hero.getY() - camera.height - camera.y, 4, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 1) - camera.x, hero.getY() - camera.height - camera.y, 2, camera.height);
                        } else
                        if(hero.getStateTimer() < 0 && hero.getStateTimer() >= 0 || hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 8) - camera.x, hero.getY() - camera.height - camera.y, 16, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 7) - camera.x, hero.getY() - camera.height - camera.y, 14, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 6) - camera.x, hero.getY() - camera.height - camera.y, 12, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 5) - camera.x, hero.getY() - camera.height - camera.y, 10, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 4) - camera.x, hero.getY() - camera.height - camera.y, 8, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 3) - camera.x, hero.getY() - camera.height - camera.y, 6, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 2) - camera.x, hero.getY() - camera.height - camera.y, 4, camera.height);
                        } else
                        if(hero.getStateTimer() < 0 && hero.getStateTimer() >= 0 || hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 14) - camera.x, hero.getY() - camera.height - camera.y, 28, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 12) - camera.x, hero.getY() - camera.height - camera.y, 24, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 10) - camera.x, hero.getY() - camera.height - camera.y, 20, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 8) - camera.x, hero.getY() - camera.height - camera.y, 16, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 6) - camera.x, hero.getY() - camera.height - camera.y, 12, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 4) - camera.x, hero.getY() - camera.height - camera.y, 8, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 2) - camera.x, hero.getY() - camera.height - camera.y, 4, camera.height);
                        } else
                        if(hero.getStateTimer() < 0 && hero.getStateTimer() >= 0 || hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 15) - camera.x, hero.getY() - camera.height - camera.y, 30, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 13) - camera.x, hero.getY() - camera.height - camera.y, 26, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 11) - camera.x, hero.getY() - camera.height - camera.y, 22, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 9) - camera.x, hero.getY() - camera.height - camera.y, 18, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 7) - camera.x, hero.getY() - camera.height - camera.y, 14, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 5) - camera.x, hero.getY() - camera.height - camera.y, 10, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 3) - camera.x, hero.getY() - camera.height - camera.y, 6, camera.height);
                        } else
                        if(hero.getStateTimer() < 0 && hero.getStateTimer() >= 0 || hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 21) - camera.x, hero.getY() - camera.height - camera.y, 42, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 18) - camera.x, hero.getY() - camera.height - camera.y, 36, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 15) - camera.x, hero.getY() - camera.height - camera.y, 30, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 12) - camera.x, hero.getY() - camera.height - camera.y, 24, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 9) - camera.x, hero.getY() - camera.height - camera.y, 18, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 6) - camera.x, hero.getY() - camera.height - camera.y, 12, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 3) - camera.x, hero.getY() - camera.height - camera.y, 6, camera.height);
                        } else
                        if(hero.getStateTimer() < 0 && hero.getStateTimer() >= 0)
                        {
                        	fillShadowRect(graphics, shadeColors[0], (hero.getX() - 24) - camera.x, hero.getY() - camera.height - camera.y, 48, camera.height);
                        	fillShadowRect(graphics, shadeColors[1], (hero.getX() - 21) - camera.x, hero.getY() - camera.height - camera.y, 42, camera.height);
                        	fillShadowRect(graphics, shadeColors[2], (hero.getX() - 18) - camera.x, hero.getY() - camera.height - camera.y, 36, camera.height);
                        	fillShadowRect(graphics, shadeColors[3], (hero.getX() - 14) - camera.x, hero.getY() - camera.height - camera.y, 28, camera.height);
                        	fillShadowRect(graphics, shadeColors[4], (hero.getX() - 11) - camera.x, hero.getY() - camera.height - camera.y, 22, camera.height);
                        	fillShadowRect(graphics, shadeColors[5], (hero.getX() - 8) - camera.x, hero.getY() - camera.height - camera.y, 16, camera.height);
                        	fillShadowRect(graphics, shadeColors[6], (hero.getX() - 5) - camera.x, hero.getY() - camera.height - camera.y, 10, camera.height);
                        }
                    }
                    // The hero's damage number is handled only while it is visible, whereas npcs
                    // and enemies get theirs even when hidden.
                    paintUnitStatus(graphics, hero);
                }
                break;

            case 2:
                // Column 0 picks the array and column 1 is the index within it.
                if(npcs[drawOrder[i][1]].visible)
                {
                	paintShadow(graphics, npcs[drawOrder[i][1]].getX() - camera.x, npcs[drawOrder[i][1]].getY() - camera.y, npcs[drawOrder[i][1]].getWidth());
                    animations[npcs[drawOrder[i][1]].animationIndex].draw(graphics, npcs[drawOrder[i][1]].getX() - camera.x, npcs[drawOrder[i][1]].getY() - camera.y, npcs[drawOrder[i][1]].getAction(), npcs[drawOrder[i][1]].getFrame());
                }
                paintUnitStatus(graphics, npcs[drawOrder[i][1]]);
                break;

            case 3:
                if(enemies[drawOrder[i][1]].visible)
                    animations[enemies[drawOrder[i][1]].animationIndex].draw(graphics, enemies[drawOrder[i][1]].getX() - camera.x, enemies[drawOrder[i][1]].getY() - camera.y, enemies[drawOrder[i][1]].getAction(), enemies[drawOrder[i][1]].getFrame());
                paintUnitStatus(graphics, enemies[drawOrder[i][1]]);
                break;

            case 4:
                if(items[drawOrder[i][1]].visible)
                {
                	paintShadow(graphics, items[drawOrder[i][1]].getX() - camera.x, items[drawOrder[i][1]].getY() - camera.y, items[drawOrder[i][1]].getWidth());
                    animations[items[drawOrder[i][1]].animationIndex].draw(graphics, items[drawOrder[i][1]].getX() - camera.x, items[drawOrder[i][1]].getY() - camera.y, items[drawOrder[i][1]].getAction(), items[drawOrder[i][1]].getFrame());

                    if(projectiles[drawOrder[i][1]].visible)
                    {
                        animations[projectiles[drawOrder[i][1]].animationIndex].draw(graphics, items[drawOrder[i][1]].getX() - camera.x, (items[drawOrder[i][1]].getY() - 50) - camera.y, projectiles[drawOrder[i][1]].getAction(),0);
                        projectiles[drawOrder[i][1]].nextFrame();
                    }

                    if(GameCanvas.hoverIndex != -1 && GameCanvas.hoverIndex == drawOrder[i][1])
                    {
                        animations[specials[1].animationIndex].draw(graphics, items[GameCanvas.hoverIndex].getX() - camera.x, (items[GameCanvas.hoverIndex].getY() - 50) - camera.y, specials[1].getAction(), 0);
                        specials[1].nextFrame();
                    }
                }
                break;

            case 5:
                if(pickups[drawOrder[i][1]].visible)
                {
                    int j = drawOrder[i][1];
                    animations[pickups[j].animationIndex].draw(graphics, pickups[j].getX() - camera.x, pickups[j].getY() - pickups[j].getZ() - camera.y, pickups[j].getAction(), pickups[j].getFrame());
                }
                break;

            case 6:
                if(towers[drawOrder[i][1]].visible)
                {
                    int j = drawOrder[i][1];
                    // Towers and walls always use animations[0], not an index of their own.
                    animations[0].draw(graphics, towers[j].getX() - camera.x, towers[j].getY() - towers[j].getZ() - camera.y, towers[j].getAction(), towers[j].getFrame());
                }
                break;

            case 7:
                if(walls[drawOrder[i][1]].visible)
                {
                    int j = drawOrder[i][1];
                    animations[0].draw(graphics, walls[j].getX() - camera.x, walls[j].getY() - walls[j].getZ() - camera.y, walls[j].getAction(), walls[j].getFrame());
                }
                break;

            case 8:
                // Projectiles use their own animationIndex and are lifted by z.
                if(projectiles[drawOrder[i][1]].visible)
                {
                    int j = drawOrder[i][1];
                    animations[projectiles[j].animationIndex].draw(graphics, projectiles[j].getX() - camera.x, projectiles[j].getY() - projectiles[j].getZ() - camera.y, projectiles[j].getAction(), projectiles[j].getFrame());
                }
                break;

            case 9:
                // Bonuses expose x, y and z as fields rather than through getters.
                if(bonuses[drawOrder[i][1]].visible)
                    animations[bonuses[drawOrder[i][1]].animationIndex].draw(graphics, bonuses[drawOrder[i][1]].x - camera.x, (bonuses[drawOrder[i][1]].y - bonuses[drawOrder[i][1]].z) - camera.y, bonuses[drawOrder[i][1]].getAction(), bonuses[drawOrder[i][1]].getFrame());
                break;
            }
        }

        // Overlay tiles are drawn after all actors, so they cover them. Culling and transforms
        // match the ground pass, and unlike the ground they are also drawn in the won state.
        for(i = 0; i < level.overlayTiles.length; i++)
        {
            if(level.overlayTiles[i][2] < camera.y - level.maxTileHeight || level.overlayTiles[i][2] > camera.y + camera.height || level.overlayTiles[i][1] < camera.x - level.maxTileWidth || level.overlayTiles[i][1] > camera.x + camera.width)
                continue;
            switch(level.overlayTiles[i][3])
            {
            case 0:
                graphics.drawImage(level.tileImages[level.overlayTiles[i][0]], level.overlayTiles[i][1] - camera.x, level.overlayTiles[i][2] - camera.y, 0);
                break;

            case 1:
                GameCanvas.drawImageRegion(graphics, level.tileImages[level.overlayTiles[i][0]], TRANS_MIRROR, level.overlayTiles[i][1] - camera.x, level.overlayTiles[i][2] - camera.y, 0);
                break;

            case 2:
                GameCanvas.drawImageRegion(graphics, level.tileImages[level.overlayTiles[i][0]], TRANS_MIRROR_ROT180, level.overlayTiles[i][1] - camera.x, level.overlayTiles[i][2] - camera.y, 0);
                break;

            case 3:
                GameCanvas.drawImageRegion(graphics, level.tileImages[level.overlayTiles[i][0]], TRANS_ROT180, level.overlayTiles[i][1] - camera.x, level.overlayTiles[i][2] - camera.y, 0);
                break;
            }
        }

        // Camera shake
        if(camera.shaking && camera.shakeTimer > 0)
        {
            // The shake changes the camera after this frame is drawn, so it shows from the next
            // frame, and nothing here clears shaking. An even starting count ends where it began.
            // An odd count leaves the camera 2 pixels up and left, e.g. 3 gives -2, +2, -2.
            camera.shakeTimer--;
            if(camera.shakeTimer % 2 == 0)
            {
                camera.x -= 2;
                camera.y -= 2;
            } else
            {
                camera.x += 2;
                camera.y += 2;
            }
        }
    }

    /**
     * Shared by the background clear and the win flash; it leaves the colour set on g.
     */
    private static void fillRect(Graphics g, int color, int x, int y, int width, int height)
    {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Called once per frame for each drawn actor, so damageTimer counts frames. It is decremented
     * before the test: an entry value of 7 draws the number 40 pixels above the bottom. The number
     * then rises 2 pixels per frame to 50, and the fourth drawNumber argument switches from 0 to 1
     * at timer 3.
     */
    private void paintUnitStatus(Graphics g, Actor unit)
    {
        if(unit.damageTimer >= 0)
        {
            unit.damageTimer--;
            // Dead units still count down but show no number.
            if(!unit.isDead())
            {
                if(unit.damageTimer == 6)
                    GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 40) - camera.y, 1, 0, unit.damageValue);
                else
                if(unit.damageTimer == 5)
                    GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 42) - camera.y, 1, 0, unit.damageValue);
                else
                if(unit.damageTimer == 4)
                	GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 44) - camera.y, 1, 0, unit.damageValue);
                else
                if(unit.damageTimer == 3)
                	GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 46) - camera.y, 1, 1, unit.damageValue);
                else
                if(unit.damageTimer == 2)
                	GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 48) - camera.y, 1, 1, unit.damageValue);
                else
                if(unit.damageTimer == 1)
                	GameCanvas.drawNumber(g, unit.getX() - camera.x, (unit.getY() - 50) - camera.y, 1, 1, unit.damageValue);
            }
        } else
        {
            // The flag is cleared only when the timer is already negative on entry, so an entry
            // value of 0 draws nothing and clears on the next call.
            unit.setShowDamage(false);
        }
    }

    /**
     * Same as fillRect; used for the hero's state 5 columns.
     */
    private static void fillShadowRect(Graphics g, int color, int x, int y, int width, int height)
    {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws an ellipse 10 pixels tall centred on (centerX, baseY), never narrower than 20 pixels.
     */
    private static void paintShadow(Graphics g, int centerX, int baseY, int size)
    {
        if(size <= 20)
            size = 20;
        g.setColor(2238242);
        g.fillArc(centerX - (size >> 1), baseY - 5, size, 10, 0, 360);
    }
}

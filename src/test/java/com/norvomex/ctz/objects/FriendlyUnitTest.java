/*
 * Builds small squads on text maps and checks the result enums that FriendlyUnit's checks return.
 * Each test calls squad, which fills the shared core arrays, then changes those cores directly and
 * asks again. The order of the assertions shows which condition each check tests first.
 */
package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.game.engine.Point;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The checks a PlayerAI makes before giving a unit its action.
 */
public class FriendlyUnitTest {

    /**
     * Cores kept by index so that tests can change health, shields and positions after squad
     * returns; index i has call sign UnitCallSign.values()[i].
     */
    private final UnitCore[] friendlyCores = new UnitCore[4];
    private final UnitCore[] enemyCores = new UnitCore[4];
    private final EnemyUnit[] enemyUnits = new EnemyUnit[4];

    /**
     * Builds the squad as CtzAiMoveProvider does, on a world of the given rows ('#' wall, '.'
     * floor), with the friendly units ALPHA to DELTA and the enemy units at the given points and a
     * shield pickup at the last one.
     */
    private FriendlyUnit[] squad(String[] rows, Point[] friendlies, Point[] enemies, Point pickup) throws Exception {
        // Width comes from the first row and height from the row count; tiles are indexed [x][y],
        // so the text is transposed into the grid.
        CTZTileWorld worldCore = new CTZTileWorld(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                worldCore.tiles[x][y] = rows[y].charAt(x) == '#' ? TileType.WALL : TileType.FLOOR;
            }
        }
        // Made after every tile is set, so the cache is built from the finished map.
        worldCore.setCollisionCache(WorldCollisionCache.createCache(worldCore));
        worldCore.createPickup(pickup, PickupType.SHIELD);
        // Enemies are BLUE and friendlies AMBER, and both take call signs in enum order.
        for (int i = 0; i < 4; i++) {
            enemyCores[i] = new UnitCore(Team.BLUE, UnitCallSign.values()[i]);
            enemyCores[i].setPosition(enemies[i]);
            enemyUnits[i] = new EnemyUnit(enemyCores[i]);
        }
        World world = new World(worldCore, enemyUnits);
        FriendlyUnit[] units = new FriendlyUnit[4];
        for (int i = 0; i < 4; i++) {
            friendlyCores[i] = new UnitCore(Team.AMBER, UnitCallSign.values()[i]);
            friendlyCores[i].setPosition(friendlies[i]);
            units[i] = new FriendlyUnit(friendlyCores[i], worldCore, world, enemyUnits);
        }
        // The private friendlies field is filled by reflection with the whole squad, the unit
        // itself included, giving each unit its teammates for BLOCKED_BY_FRIENDLY.
        Field field = FriendlyUnit.class.getDeclaredField("friendlies");
        field.setAccessible(true);
        for (FriendlyUnit unit : units) {
            field.set(unit, units);
        }
        return units;
    }

    /**
     * ALPHA stands at (1,1), and north lowers y, so NORTH hits the wall at (1,0). NORTH_WEST leads
     * to floor at (0,0), but the corner between walls (1,0) and (0,1) blocks it. SOUTH meets BRAVO
     * and SOUTH_EAST meets the first enemy.
     */
    @Test
    public void checkMoveSeesWallsAndLivingUnits() throws Exception {
        FriendlyUnit unit = squad(new String[]{
                        ".#...",
                        "#....",
                        "....."},
                new Point[]{new Point(1, 1), new Point(1, 2), new Point(4, 0), new Point(4, 1)},
                new Point[]{new Point(2, 2), new Point(0, 2), new Point(3, 0), new Point(3, 2)},
                new Point(4, 2))[0];

        assertEquals(MoveResult.MOVE_VALID, unit.checkMove(Direction.EAST));
        assertEquals(MoveResult.BLOCKED_BY_WORLD, unit.checkMove(Direction.NORTH));
        assertEquals(MoveResult.BLOCKED_BY_WORLD, unit.checkMove(Direction.NORTH_WEST));  // between two walls
        assertEquals(MoveResult.BLOCKED_BY_FRIENDLY, unit.checkMove(Direction.SOUTH));
        assertEquals(MoveResult.BLOCKED_BY_ENEMY, unit.checkMove(Direction.SOUTH_EAST));
        assertEquals(MoveResult.MOVE_INVALID, unit.checkMove(Direction.NOWHERE));
        // Dead units no longer block, so the same two tiles become free.
        enemyCores[0].health = 0;
        friendlyCores[1].health = 0;
        assertEquals(MoveResult.MOVE_VALID, unit.checkMove(Direction.SOUTH_EAST));
        assertEquals(MoveResult.MOVE_VALID, unit.checkMove(Direction.SOUTH));
        // A dead unit gets UNIT_DEAD even for the step that was valid above.
        friendlyCores[0].health = 0;
        assertEquals(MoveResult.UNIT_DEAD, unit.checkMove(Direction.EAST));
    }

    /**
     * ALPHA is at (0,0), and the only wall is at (0,2). The first enemy is 3 tiles east on a clear
     * row, the second at (5,0) stands behind it, and the fourth is straight south behind the wall.
     */
    @Test
    public void checkShotAgainstEnemyNeedsALineRangeAndAClearPath() throws Exception {
        FriendlyUnit unit = squad(new String[]{
                        "........",
                        "........",
                        "#.......",
                        "........"},
                new Point[]{new Point(0, 0), new Point(7, 3), new Point(6, 3), new Point(5, 3)},
                new Point[]{new Point(3, 0), new Point(5, 0), new Point(2, 1), new Point(0, 3)},
                new Point(7, 0))[0];
        assertEquals(ShotResult.CAN_HIT_ENEMY, unit.checkShotAgainstEnemy(enemyUnits[0]));
        assertEquals(ShotResult.BLOCKED_BY_OTHER_ENEMY, unit.checkShotAgainstEnemy(enemyUnits[1]));
        assertEquals(ShotResult.TARGET_OUT_OF_RANGE, unit.checkShotAgainstEnemy(enemyUnits[2]));  // not in line
        assertEquals(ShotResult.BLOCKED_BY_WORLD, unit.checkShotAgainstEnemy(enemyUnits[3]));
        // With the first enemy still in between, the range result wins over the blocking one.
        enemyCores[1].setPosition(new Point(6, 0));
        assertEquals(ShotResult.TARGET_OUT_OF_RANGE, unit.checkShotAgainstEnemy(enemyUnits[1]));  // 6 > 5
        enemyCores[0].shieldedTurnsRemaining = 2;
        assertEquals(ShotResult.ENEMY_UNIT_SHIELDED, unit.checkShotAgainstEnemy(enemyUnits[0]));
        // Its shield turns stay at 2, so death is checked before the enemy's shield.
        enemyCores[0].health = 0;
        assertEquals(ShotResult.ENEMY_ALREADY_DEAD, unit.checkShotAgainstEnemy(enemyUnits[0]));
        // The third enemy is not in line, yet the shooter's own shield is reported first, and its
        // death outranks that shield below.
        friendlyCores[0].shieldedTurnsRemaining = 1;
        assertEquals(ShotResult.FRIENDLY_UNIT_SHIELDED, unit.checkShotAgainstEnemy(enemyUnits[2]));
        friendlyCores[0].health = 0;
        assertEquals(ShotResult.UNIT_DEAD, unit.checkShotAgainstEnemy(enemyUnits[2]));
    }

    /**
     * Friendlies fill the top row and enemies the bottom; the shield pickup lies under BRAVO at
     * (1,0).
     */
    @Test
    public void pickupAndShieldChecks() throws Exception {
        FriendlyUnit[] units = squad(new String[]{"....", "...."},
                new Point[]{new Point(0, 0), new Point(1, 0), new Point(2, 0), new Point(3, 0)},
                new Point[]{new Point(0, 1), new Point(1, 1), new Point(2, 1), new Point(3, 1)},
                new Point(1, 0));
        assertEquals(PickupResult.PICK_UP_VALID, units[1].checkPickupResult());
        assertEquals(PickupResult.NOTHING_TO_PICK_UP, units[0].checkPickupResult());
        // A fresh core holds no shields; setting numShields to 1 makes activation valid.
        assertEquals(ActivateShieldResult.NO_SHIELDS_AVAILABLE, units[1].checkShieldActivation());
        friendlyCores[1].numShields = 1;
        assertEquals(ActivateShieldResult.SHIELD_ACTIVATION_VALID, units[1].checkShieldActivation());
        // Death overrides both checks, though BRAVO still stands on the pickup and holds a shield.
        friendlyCores[1].health = 0;
        assertEquals(PickupResult.UNIT_DEAD, units[1].checkPickupResult());
        assertEquals(ActivateShieldResult.UNIT_DEAD, units[1].checkShieldActivation());
    }
}

/*
 * Places both squads on a text grid with ArenaFixture, gives orders by unit letter and plays
 * single turns. It then reads positions, health, shields, weapons and each unit's last result to
 * check how moves, shots, pickups, shields and respawns resolve. Uppercase letters are amber and
 * lowercase blue, as the scoring checks show; '#' is a wall, 'm' a mainframe, and '+', '%' and '*'
 * each hold a pickup.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.server.ArenaFixture;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.game.engine.Point;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static com.norvomex.ctz.objects.enums.UnitAction.ACTIVATE_SHIELD;
import static com.norvomex.ctz.objects.enums.UnitAction.MOVE;
import static com.norvomex.ctz.objects.enums.UnitAction.PICK_UP;
import static com.norvomex.ctz.objects.enums.UnitAction.SHOOT;
import static org.junit.Assert.assertEquals;

/**
 * The phases of a turn as UnitController.applyPlayerTurn runs them inside CyberTeamZero's turn.
 */
public class TurnPhasesTest {

    @Test
    public void movesAreCancelledByWallsAndByUnitsClaimingTheSameTile() {
        // Starting tiles: a (0,0), A (1,0), wall (0,1), B (1,1), C (2,3), c (4,3), b (5,3), D
        // (0,5) and d (1,5).
        ArenaFixture arena = new ArenaFixture(100,
                "aA......",
                "#B......",
                "........",
                "..C.cb..",
                "........",
                "Dd......");
        arena.order('A', MOVE, 2, 0);
        arena.order('a', MOVE, 1, 0);   // follows A onto the tile A leaves
        arena.order('B', MOVE, 0, 1);   // into a wall
        arena.order('C', MOVE, 3, 3);   // C and c both aim at (3,3)
        arena.order('c', MOVE, 3, 3);
        arena.order('b', MOVE, 4, 3);   // onto c's tile, which c keeps once its own move is cancelled
        arena.order('d', MOVE, 3, 5);   // two tiles: invalid, so d stays
        arena.order('D', MOVE, 1, 5);   // onto d's tile
        arena.turn();

        // A leaving (1,0) frees it for a, so moving onto a tile that another unit vacates in the
        // same turn succeeds.
        assertMove(arena, 'A', 2, 0, MoveResult.MOVE_COMPLETED);
        assertMove(arena, 'a', 1, 0, MoveResult.MOVE_COMPLETED);
        assertMove(arena, 'B', 1, 1, MoveResult.BLOCKED_BY_WORLD);
        // When two enemies claim (3,3), both moves are cancelled and each unit reports
        // BLOCKED_BY_ENEMY.
        assertMove(arena, 'C', 2, 3, MoveResult.BLOCKED_BY_ENEMY);
        assertMove(arena, 'c', 4, 3, MoveResult.BLOCKED_BY_ENEMY);
        assertMove(arena, 'b', 5, 3, MoveResult.BLOCKED_BY_FRIENDLY);
        // d's two-tile move is rejected, so d stays on (1,5) and D's move onto it is blocked as if
        // d had never moved.
        assertMove(arena, 'd', 1, 5, MoveResult.MOVE_INVALID);
        assertMove(arena, 'D', 0, 5, MoveResult.BLOCKED_BY_ENEMY);
    }

    @Test
    public void shotsLandBeforeMovesAndFocusedFireMultipliesDamage() {
        // Targets: c at (2,2) is shot by A at (2,0) and B at (0,2); C at (0,4) and d at (3,4)
        // shoot each other; D at (0,6) fires across the wall at (2,6) at a at (4,6).
        ArenaFixture arena = new ArenaFixture(100,
                "..A.....",
                "........",
                "B.c.....",
                "........",
                "C..d....",
                "........",
                "D.#.a...",
                ".......b");
        arena.core('d').health = 4;
        arena.order('A', SHOOT, 2, 2);  // A and B both hit c: each shot does 4 * 2
        arena.order('B', SHOOT, 2, 2);
        arena.order('c', MOVE, 3, 2);   // too late to dodge
        arena.order('C', SHOOT, 3, 4);  // C and d shoot each other; d dies but still fires
        arena.order('d', SHOOT, 0, 4);
        arena.order('D', SHOOT, 4, 6);  // the wall is in the way
        arena.order('b', SHOOT, 2, 0);  // beyond the blaster's range of 5
        arena.turn();

        // c starts at 30 and takes two shots of 8, so it ends at 30 - 16 = 14.
        assertEquals(14, arena.unit('c').getHealth());
        assertEquals(16, arena.core('c').damageTakenLastTurn);
        assertEquals(new HashSet<>(Arrays.asList(UnitCallSign.ALPHA, UnitCallSign.BRAVO)),
                new HashSet<>(arena.core('c').lastShooters));
        // c's move still completes after the shots, to (3,2).
        assertEquals(new Point(3, 2), arena.unit('c').getPosition());
        assertEquals(0, arena.unit('d').getHealth());
        // C takes d's single 4-point shot with no second shooter, so it ends at 30 - 4 = 26.
        assertEquals(26, arena.unit('C').getHealth());
        assertEquals(30, arena.unit('a').getHealth());
        assertEquals(ShotResult.HIT_ENEMY, arena.unit('A').getLastShotResult());
        assertEquals(ShotResult.HIT_ENEMY, arena.unit('d').getLastShotResult());
        assertEquals(ShotResult.TARGET_OUT_OF_RANGE, arena.unit('D').getLastShotResult());
        assertEquals(ShotResult.SHOT_INVALID, arena.unit('b').getLastShotResult());
        // Hits score 10 per point of damage dealt, a kill 100.
        assertEquals(10 * (8 + 8 + 4), arena.points(Team.AMBER, CTZScoreEventType.ENEMY_UNIT_HIT));
        assertEquals(100, arena.points(Team.AMBER, CTZScoreEventType.ENEMY_UNIT_KILLED));
        assertEquals(10 * 4, arena.points(Team.BLUE, CTZScoreEventType.ENEMY_UNIT_HIT));
        // d's hit earns blue no kill points, because C survives.
        assertEquals(0, arena.points(Team.BLUE, CTZScoreEventType.ENEMY_UNIT_KILLED));
    }

    @Test
    public void pickupsApplyTheirEffectOnce() {
        ArenaFixture arena = new ArenaFixture(100,
                "A+......",
                "B%.a....",
                "C*......",
                "D...bcd.");
        // The first turn steps A, B and C onto their pickups at (1,0), (1,1) and (1,2); picking up
        // is a separate order, aimed at the unit's own tile.
        arena.order('A', MOVE, 1, 0);
        arena.order('B', MOVE, 1, 1);
        arena.order('C', MOVE, 1, 2);
        arena.turn();
        arena.order('A', PICK_UP, 1, 0);
        arena.order('B', PICK_UP, 1, 1);
        arena.order('C', PICK_UP, 1, 2);
        arena.order('D', PICK_UP, 0, 3);  // nothing here
        arena.turn();

        // A goes from 30 to 50 health, B switches to the scatter gun and C gains one shield, each
        // pickup scoring 50.
        assertEquals(50, arena.unit('A').getHealth());
        assertEquals(WeaponType.SCATTER_GUN, arena.unit('B').getCurrentWeapon());
        assertEquals(1, arena.unit('C').getNumShields());
        assertEquals(PickupResult.PICK_UP_COMPLETE, arena.core('A').lastPickupResult);
        assertEquals(PickupResult.NO_PICK_UP_ATTEMPTED, arena.core('D').lastPickupResult);
        assertEquals(3 * 50, arena.points(Team.AMBER, CTZScoreEventType.PICK_UP_OBTAINED));

        arena.order('A', PICK_UP, 1, 0);  // already taken
        arena.order('B', SHOOT, 3, 1);    // the scatter gun does 25
        arena.turn();
        // A pickup order on an emptied tile changes nothing and reports NO_PICK_UP_ATTEMPTED, not
        // a failure.
        assertEquals(50, arena.unit('A').getHealth());
        assertEquals(PickupResult.NO_PICK_UP_ATTEMPTED, arena.core('A').lastPickupResult);
        // B, now at (1,1), hits a at (3,1) with the scatter gun: 30 - 25 = 5.
        assertEquals(5, arena.unit('a').getHealth());
    }

    @Test
    public void shieldStopsShotsForFiveTurnsAndTheShieldedUnitCannotShoot() {
        // A at (0,0) and B at (0,1) are fired on every turn by a at (3,0) and b at (3,1).
        ArenaFixture arena = new ArenaFixture(100,
                "A..a....",
                "B..b....",
                "C.......",
                "D....cd.");
        // Only A is given a shield, so B's activation is not attempted and b's shot takes B from
        // 30 to 26 on turn 1.
        arena.core('A').numShields = 1;
        for (int turn = 1; turn <= 6; turn++) {
            if (turn == 1) {
                arena.order('A', ACTIVATE_SHIELD, 0, 0);
                arena.order('B', ACTIVATE_SHIELD, 0, 1);  // has no shield
            } else if (turn == 2) {
                arena.order('A', SHOOT, 3, 0);
            }
            arena.order('a', SHOOT, 0, 0);
            arena.order('b', SHOOT, 0, 1);
            arena.turn();
            if (turn == 1) {
                assertEquals(0, arena.unit('A').getNumShields());
                assertEquals(ActivateShieldResult.SHIELD_ACTIVATION_COMPLETE, arena.core('A').lastShieldActivationResult);
                assertEquals(ActivateShieldResult.NO_SHIELD_ACTIVATION_ATTEMPTED, arena.core('B').lastShieldActivationResult);
                assertEquals(26, arena.unit('B').getHealth());
            } else if (turn == 2) {
                // A shielded unit's own shot is refused with FRIENDLY_UNIT_SHIELDED, and a takes
                // no damage.
                assertEquals(ShotResult.FRIENDLY_UNIT_SHIELDED, arena.unit('A').getLastShotResult());
                assertEquals(30, arena.unit('a').getHealth());
            }
            // Raised on turn 1, the shield holds through turn 5.
            assertEquals("turn " + turn, turn <= 5 ? 30 : 26, arena.unit('A').getHealth());
        }
        // The counter is down to 0 by turn 6, the first turn a's 4-point shot reaches A.
        assertEquals(0, arena.unit('A').getShieldedTurnsRemaining());
    }

    @Test
    public void deadUnitRespawnsTheTurnAfterOnlyWhileItsTeamHoldsAMainframe() {
        ArenaFixture arena = new ArenaFixture(100,
                "A..a....",
                "B..b....",
                "C.......",
                "D....cd.",
                "........",
                ".......m");
        // a is moved off its spawn tile (3,0), so its return there shows the respawn placing it at
        // the spawn tile.
        arena.unit('a').setPosition(new Point(4, 0));
        arena.core('a').health = 4;
        arena.core('B').health = 4;
        arena.order('A', SHOOT, 4, 0);
        arena.order('b', SHOOT, 0, 1);
        arena.turn();
        // a dies on the first turn and stays where it fell, at (4,0), until the next turn.
        assertEquals(0, arena.unit('a').getHealth());
        assertEquals(new Point(4, 0), arena.unit('a').getPosition());
        assertEquals(0, arena.unit('B').getHealth());

        arena.turn();
        // Blue holds its mainframe, so a is back on its spawn point; amber holds none.
        assertEquals(30, arena.unit('a').getHealth());
        assertEquals(new Point(3, 0), arena.unit('a').getPosition());
        // B stays dead at 0 health because amber holds no mainframe.
        assertEquals(0, arena.unit('B').getHealth());
    }

    @Test
    public void unitRespawnsBesideItsSpawnPointWhenEverySpawnIsTaken() {
        ArenaFixture arena = new ArenaFixture(100,
                "A.......",
                "B..a....",
                "C..b....",
                "D....cd.",
                "........",
                ".......m");
        // a's spawn and the tile north of it are taken, so its first free neighbour is north-east.
        arena.unit('A').setPosition(new Point(3, 1));
        // A and B are moved onto a's spawn tile (3,1) and the tile north of it, (3,0).
        arena.unit('B').setPosition(new Point(3, 0));
        arena.unit('a').setPosition(new Point(7, 0));
        arena.core('a').health = 0;
        // a dies on the first turn and can come back on the second, because blue holds m.
        arena.turn();
        arena.turn();
        assertEquals(30, arena.unit('a').getHealth());
        assertEquals(new Point(4, 0), arena.unit('a').getPosition());
        // The respawn timers are keyed by unit, and a unit equals any wrapper of its core.
        assertEquals(arena.unit('a'), arena.unit('a'));
        assertEquals(arena.unit('a'), new UnitServer(arena.core('a')));
    }

    /**
     * Checks each unit's position and last move result together, labelling any failure with the
     * unit's letter.
     */
    private static void assertMove(ArenaFixture arena, char unit, int x, int y, MoveResult result) {
        assertEquals(unit + " position", new Point(x, y), arena.unit(unit).getPosition());
        assertEquals(unit + " result", result, arena.unit(unit).getLastMoveResult());
    }
}

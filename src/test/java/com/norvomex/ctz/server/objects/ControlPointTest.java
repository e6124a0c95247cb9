/*
 * Places units around one control point, O for a plain point or m for a mainframe, runs single
 * turns and checks who controls it afterwards. The tests also check the capture, hold, neutralize
 * and loss points each side gets, and whether a team may respawn.
 */
package com.norvomex.ctz.server.objects;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.ArenaFixture;
import org.junit.Test;

import static com.norvomex.ctz.objects.enums.UnitAction.MOVE;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.CONTROL_POINT_CAPTURE;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.CONTROL_POINT_HOLD;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.CONTROL_POINT_LOSS;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.CONTROL_POINT_NEUTRALIZE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Control point ownership as it changes at the end of each turn, and the respawn right that
 * holding a mainframe gives.
 */
public class ControlPointTest {

    @Test
    public void neutralPointGoesToTheTeamWithMoreLivingUnitsAroundIt() {
        // O is at (2,2); its neighbours are A (1,1), c (3,1), B (1,3) and a (2,3), while b at
        // (4,2) is out of reach.
        ArenaFixture arena = new ArenaFixture(100,
                "........",
                ".A.c....",
                "..O.b...",
                ".Ba.....",
                "........",
                "CD....d.");
        arena.core('c').health = 0;   // the dead do not count
        arena.turn();                 // A and B against a; b is two tiles away
        assertEquals(Team.AMBER, arena.controlPoint().getControllingTeam());
        // Taking a neutral point scores 200 for the capturing team.
        assertEquals(200, arena.points(Team.AMBER, CONTROL_POINT_CAPTURE));

        // b steps from (4,2) to (3,2), beside O, so blue now has two living units there against
        // amber's two.
        arena.order('b', MOVE, 3, 2);
        arena.turn();                 // two against two: no change, and amber holds it
        assertEquals(Team.AMBER, arena.controlPoint().getControllingTeam());
        // A tie leaves the owner as it was, and amber earns 75 for holding the point through the
        // turn.
        assertEquals(75, arena.points(Team.AMBER, CONTROL_POINT_HOLD));
    }

    @Test
    public void ownedMainframeIsNeutralizedThenCapturedAndRespawnFollowsIt() {
        // No unit stands beside m at (2,2), so the first turn shows only its starting owner.
        ArenaFixture arena = new ArenaFixture(100,
                "A......a",
                "B......b",
                "..m....c",
                ".......d",
                "CD......");
        arena.turn();
        assertTrue(arena.units.canTeamRespawn(Team.BLUE));
        assertFalse(arena.units.canTeamRespawn(Team.AMBER));

        // A moves to (1,1) and B to (1,2), putting two amber units beside m with no blue unit near
        // it.
        arena.order('A', MOVE, 1, 1);
        arena.order('B', MOVE, 1, 2);
        arena.turn();
        // A point owned by the other side goes to NONE first instead of passing straight to the
        // team that took it.
        assertEquals(Team.NONE, arena.controlPoint().getControllingTeam());
        assertFalse(arena.units.canTeamRespawn(Team.BLUE));
        // Blue still scores holding it on the turn it is lost.
        assertEquals(2 * 75, arena.points(Team.BLUE, CONTROL_POINT_HOLD));
        // Losing the mainframe costs blue 725, while amber gets only 50 for the neutralize and no
        // capture points yet.
        assertEquals(-725, arena.points(Team.BLUE, CONTROL_POINT_LOSS));
        assertEquals(50, arena.points(Team.AMBER, CONTROL_POINT_NEUTRALIZE));
        assertEquals(0, arena.points(Team.AMBER, CONTROL_POINT_CAPTURE));

        // With A and B still beside the neutral mainframe, the next turn gives it to amber.
        arena.turn();
        assertEquals(Team.AMBER, arena.controlPoint().getControllingTeam());
        assertTrue(arena.controlPoint().isMainframe());
        assertTrue(arena.units.canTeamRespawn(Team.AMBER));
        assertEquals(200, arena.points(Team.AMBER, CONTROL_POINT_CAPTURE));
        // Amber gets no hold points on the turn of the capture itself.
        assertEquals(0, arena.points(Team.AMBER, CONTROL_POINT_HOLD));
    }
}

/*
 * Builds small arenas from text rows with ArenaFixture, sets unit health directly, gives each unit
 * one fixed order and runs CyberTeamZero's whole game loop until the match stops. The tests then
 * check the turn the match ended on and the points each team got for elimination, survival, death
 * or a draw.
 */
package com.norvomex.ctz.server;

import com.norvomex.ctz.objects.enums.Team;
import org.junit.After;
import org.junit.Test;

import static com.norvomex.ctz.objects.enums.UnitAction.SHOOT;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.GAME_TIME_BONUS_DEAD;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.GAME_TIME_BONUS_SURVIVOR;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.ROUND_DRAW;
import static com.norvomex.ctz.server.scoring.CTZScoreEventType.SQUAD_ELIMINATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How a match ends, played through CyberTeamZero's game loop with the same orders every turn.
 */
public class WinConditionTest {

    @After
    public void removeResult() {
        // Asserting on the delete makes every test also prove that ending a match writes its
        // result file.
        assertTrue("the ended match saved no result", ArenaFixture.resultFile().delete());
    }

    @Test
    public void lastSquadStandingWinsWithABonusForTheTurnsLeft() {
        // The first argument is the turn limit; the uppercase squad A to D is amber and the
        // lowercase squad a to d is blue, as the elimination points in this test show.
        ArenaFixture arena = new ArenaFixture(10,
                "A...a...",
                "B...b...",
                "C...c...",
                "D...d...");
        // Blue is left with one living unit at 5 health, so A's shot must land twice before blue
        // is out.
        arena.core('a').health = 5;
        for (char dead : "bcd".toCharArray()) {
            arena.core(dead).health = 0;
        }
        arena.order('A', SHOOT, 4, 0);   // 4 damage a turn: a falls on turn 1
        arena.game.runGameLoop();

        assertFalse(arena.game.isRunning());
        // With a limit of 10 and the end on turn 1, the expected bonuses trace to 10 * 9 * 9 = 810
        // for amber's survivors and 20 * 1 = 20 for blue's dead.
        assertEquals(5000, arena.points(Team.AMBER, SQUAD_ELIMINATION));
        assertEquals(10 * (10 - 1) * (10 - 1), arena.points(Team.AMBER, GAME_TIME_BONUS_SURVIVOR));
        assertEquals(20 * 1, arena.points(Team.BLUE, GAME_TIME_BONUS_DEAD));
        assertEquals(0, arena.points(Team.AMBER, ROUND_DRAW) + arena.points(Team.BLUE, ROUND_DRAW));
    }

    @Test
    public void downedSquadThatHoldsAMainframeIsNotOutAndTheTurnLimitDraws() {
        // Every blue unit starts dead, but blue holds the mainframe m at (7,4), so blue is not
        // counted as eliminated.
        ArenaFixture arena = new ArenaFixture(2,
                "A......a",
                "B......b",
                "C......c",
                "D......d",
                ".......m");
        for (char dead : "abcd".toCharArray()) {
            arena.core(dead).health = 0;
        }
        arena.game.runGameLoop();

        // Blue came back on turn 1; the match ended on turn 2, the limit.
        assertEquals(3, CyberTeamZero.currentTurn());
        // a is back at full health, 30, which shows the respawn happened rather than a lingering
        // at 0.
        assertEquals(30, arena.unit('a').getHealth());
        assertEquals(0, arena.points(Team.AMBER, SQUAD_ELIMINATION));
        // A draw at the turn limit gives both teams 800 and amber nothing for elimination.
        assertEquals(800, arena.points(Team.AMBER, ROUND_DRAW));
        assertEquals(800, arena.points(Team.BLUE, ROUND_DRAW));
    }

    @Test
    public void squadsWipedOutTogetherDraw() {
        ArenaFixture arena = new ArenaFixture(10,
                "A...a...",
                "B...b...",
                "C...c...",
                "D...d...");
        // Only A and a live, each at 4 health and each aiming at the other, so both shots land in
        // the same turn and both squads fall together.
        for (char dead : "BCDbcd".toCharArray()) {
            arena.core(dead).health = 0;
        }
        arena.core('A').health = 4;
        arena.core('a').health = 4;
        arena.order('A', SHOOT, 4, 0);
        arena.order('a', SHOOT, 0, 0);
        arena.game.runGameLoop();

        assertEquals("ended on the first turn", 1, CyberTeamZero.currentTurn());
        assertEquals(0, arena.points(Team.AMBER, SQUAD_ELIMINATION) + arena.points(Team.BLUE, SQUAD_ELIMINATION));
        // A mutual wipe-out scores like a draw at the limit: 800 each and no elimination points.
        assertEquals(800, arena.points(Team.AMBER, ROUND_DRAW));
        assertEquals(800, arena.points(Team.BLUE, ROUND_DRAW));
    }
}

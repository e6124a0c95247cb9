/*
 * Saves a GameResult built from hand-made scores, one turn of moves and each player's missed
 * turns, then loads it back by map name and player ids. The map name is set in MATCH_CONFIG before
 * saving, and the @After step deletes the result file for that map.
 */
package com.norvomex.ctz.server.scoring;

import com.norvomex.communication.sides.Side;
import com.norvomex.config.MatchConfig;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.server.Configuration;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.scoring.ScoreKeeper;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class GameResultTest {
    private static final String MAP = "gameresulttest";

    @After
    public void deleteResult() {
        new File(PathUtils.RESULTS_DIR_PATH + "Test0.Test1." + MAP + ".json").delete();
    }

    @Test
    public void savedResultLoadsBackByMapAndPlayers() throws Exception {
        Side.setCurrentSide(Side.TEST);
        Configuration.MATCH_CONFIG = new MatchConfig();
        Configuration.MATCH_CONFIG.setMapName(MAP);
        ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scores = new ScoreKeeper<>();
        scores.score(0, new CTZScoreEvent(CTZScoreEventType.ENEMY_UNIT_HIT, 3));
        scores.score(0, new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_LOSS));
        scores.score(1, new CTZScoreEvent(CTZScoreEventType.ENEMY_UNIT_KILLED));
        SquadTurnActionInfo move = new SquadTurnActionInfo();
        move.setAction(0, UnitAction.MOVE, new Point(2, 3));
        ArrayList<SquadTurnActionInfo[]> moves = new ArrayList<>();
        // Each entry of moves is one turn and holds both players' squad moves, player 0 first;
        // player 1's move here is empty.
        moves.add(new SquadTurnActionInfo[] {move, new SquadTurnActionInfo()});

        // The int array gives each player's missed turns by index, which getMissedTurns returns
        // after loading.
        new GameResult(moves, scores, new int[] {0, 2}).save();
        GameResult loaded = GameResult.load(MAP, "Test0", "Test1");

        // Player 0's 3-point hit scores 3 * 10 = 30, and the control point loss adds -725, for
        // -695; player 1's kill is worth 100.
        assertEquals(3 * 10 - 725, loaded.getScore(0));
        assertEquals(100, loaded.getScore(1));
        assertEquals(0, loaded.getMissedTurns(0));
        assertEquals(2, loaded.getMissedTurns(1));
        // The ids come back as Test0 and Test1, though the GameResult here was built without them.
        assertEquals("Test0", loaded.getPlayerUUID(0));
        assertEquals("Test1", loaded.getPlayerUUID(1));
    }
}

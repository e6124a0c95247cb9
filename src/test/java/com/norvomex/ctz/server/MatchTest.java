package com.norvomex.ctz.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvomex.ctz.client.CtzAiMoveProvider;
import com.norvomex.ctz.server.scoring.GameResult;
import com.norvomex.files.PathUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Plays a short headless match, the shipped PlayerAI against itself, through the server and two
 * socket clients joined as RunServer and RunClient join them.
 */
public class MatchTest {

    /**
     * Differs from the other match tests' ports so that their servers do not collide.
     */
    private static final int PORT = 47100;
    private static final int TURN_LIMIT = 6;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final File resultFile = new File(PathUtils.RESULTS_DIR_PATH + "Test0.Test1.arena.json");

    @After
    public void removeResult() {
        resultFile.delete();
    }

    @Test(timeout = 60000)
    public void playsAMatchAndSavesItsScoresAndMoves() throws Exception {
        // Only --nogui is added to the preset options.
        JoinedMatch match = new JoinedMatch(temp, PORT, TURN_LIMIT, new CtzAiMoveProvider(0, "Test0"), "--nogui");
        CyberTeamZero game = match.game;
        game.start();

        for (Thread client : match.clients) {
            // Each client leaves its loop once it is no longer live after the game ends; 10
            // seconds bound the wait.
            client.join(10000);
            assertFalse("a client did not close", client.isAlive());
        }
        // The collected client errors are the failure message.
        assertTrue(match.clientErrors.toString(), match.clientErrors.isEmpty());
        assertFalse(game.isRunning());

        // The game ends on the turn numbered with the limit. The result is saved during that turn,
        // so it holds the moves of the turns before it, one per turn of its length.
        GameResult result = GameResult.load("arena", "Test0", "Test1");
        JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(resultFile.toPath()))).getAsJsonObject();
        // With a turn limit of 6, gameLength is 6.
        assertEquals(TURN_LIMIT, saved.get("gameLength").getAsInt());
        int unitMoves = 0;
        for (int player = 0; player < 2; player++) {
            assertEquals("Test" + player, result.getPlayerUUID(player));
            assertEquals(game.scoreKeeper.getTotal(player), result.getScore(player));
            assertEquals(game.missedTurns[player], result.getMissedTurns(player));
            JsonArray moves = saved.getAsJsonArray("moves").get(player).getAsJsonArray();
            assertEquals(TURN_LIMIT, moves.size());
            for (JsonElement move : moves) {
                for (JsonElement action : move.getAsJsonObject().getAsJsonArray("unitActions")) {
                    // A null entry is a unit given no action that turn.
                    if (!action.isJsonNull()) {
                        unitMoves++;
                    }
                }
            }
        }
        // The PlayerAI really played: its units were given actions.
        assertTrue(unitMoves > 0);
    }
}

package com.norvomex.ctz.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.communication.client.ClientSocketChannelProvider;
import com.norvomex.communication.client.CommunicationClient;
import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.communication.server.ServerSocketChannelProvider;
import com.norvomex.communication.sides.Side;
import com.norvomex.config.JSONConfigManager;
import com.norvomex.ctz.client.CtzAiMoveProvider;
import com.norvomex.ctz.client.CtzCommunicationClient;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.server.scoring.GameResult;
import com.norvomex.files.PathUtils;
import com.norvomex.game.GameState;
import com.norvomex.serialization.JSONSerializer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Plays a short headless match, the shipped PlayerAI against itself, through the server and two
 * socket clients joined as RunServer and RunClient join them.
 */
public class MatchTest {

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
        // TEST passes the server's and the clients' side checks, and names the players Test0 and Test1.
        Side.setCurrentSide(Side.TEST);
        String ai = "001_norvomex/src/main/java/PlayerAI.java";
        File preset = temp.newFile("match.json");
        Files.write(preset.toPath(), ("{\"mapName\":\"arena\",\"playerPaths\":[\"" + ai + "\",\"" + ai + "\"],"
                + "\"maxResponseTime\":3000,\"turnLimit\":" + TURN_LIMIT + ",\"portNumber\":" + PORT + ","
                + "\"serverTimeout\":20000,\"playerLaunchTypes\":[\"AI\",\"AI\"]}").getBytes());

        Configuration.setConfigurations(new String[]{"--config", preset.getPath(), "--nogui",
                "--playeruuid0", "Test0", "--playeruuid1", "Test1"});
        Type gameStateType = new TypeToken<GameState<CTZTileWorld, UnitCore[]>>(){}.getType();
        CommunicationServer<SocketCommunicationChannel> server = new CommunicationServer<>(
                Configuration.getNumberOfAIClients(),
                Configuration.MATCH_CONFIG.getMaxResponseTime(),
                new ServerSocketChannelProvider(PORT, Configuration.MATCH_CONFIG.getServerTimeout()),
                new JSONSerializer(),
                gameStateType);

        // The clients read the same preset, as RunClient does.
        com.norvomex.ctz.client.Configuration.setConfigurations(new String[]{"-c", "match", "-u", "Test0"},
                new JSONConfigManager(temp.getRoot().getPath() + "/"));
        List<Throwable> clientErrors = new ArrayList<>();
        Thread[] clients = {startClient("Test0", gameStateType, clientErrors),
                startClient("Test1", gameStateType, clientErrors)};

        server.awaitAllClientConnections(Configuration.getUUIDToIndexMap());
        CyberTeamZero game = CyberTeamZero.init(Configuration.getIsPlayerAI(), server);
        server.setGameStateProvider(game);
        game.start();

        for (Thread client : clients) {
            client.join(10000);
            assertFalse("a client did not close", client.isAlive());
        }
        assertTrue(clientErrors.toString(), clientErrors.isEmpty());
        assertFalse(game.isRunning());

        // The game ends on the turn numbered with the limit. The result is saved during that turn,
        // so it holds the moves of the turns before it, one per turn of its length.
        GameResult result = GameResult.load("arena", "Test0", "Test1");
        JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(resultFile.toPath()))).getAsJsonObject();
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
                    if (!action.isJsonNull()) {
                        unitMoves++;
                    }
                }
            }
        }
        // The PlayerAI really played: its units were given actions.
        assertTrue(unitMoves > 0);
    }

    /**
     * Builds a client as RunClient does and runs it on its own thread until the server ends the
     * match. Connecting is retried while the server is not listening yet.
     */
    private Thread startClient(String uuid, Type gameStateType, List<Throwable> errors) {
        CommunicationClient<SocketCommunicationChannel, CTZTileWorld, UnitCore[]> client = new CtzCommunicationClient(
                new ClientSocketChannelProvider("localhost", com.norvomex.ctz.client.Configuration.getPort()),
                uuid, com.norvomex.ctz.client.Configuration.getMaxResponseTime(), new JSONSerializer(), gameStateType);
        client.setMoveProvider(new CtzAiMoveProvider(0, uuid));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try {
                        client.connectToServer();
                        break;
                    } catch (ConnectException e) {
                        Thread.sleep(50);
                    }
                }
                while (client.isLive()) {
                    client.handleMessage();
                }
            } catch (Throwable e) {
                synchronized (errors) {
                    errors.add(e);
                }
            }
        }, "client-" + uuid);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}

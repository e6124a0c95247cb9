/*
 * Sets up a live socket match the way RunServer does, with two clients that each connect and run
 * their message loop on their own daemon thread. A JSON preset is written into the temporary
 * folder, and the server Configuration is loaded from a command line that names it. The client
 * Configuration reads the same preset by name from that folder. Both clients are started before
 * the constructor blocks in awaitAllClientConnections; the game is made only once both have
 * joined. Anything thrown on a client thread is stored in clientErrors, so a test has to check
 * that list to see client failures.
 */
package com.norvomex.ctz.server;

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
import com.norvomex.game.GameState;
import com.norvomex.serialization.JSONSerializer;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A match on the arena map set up as RunServer does, with two clients joined to it as RunClient
 * joins them, each on its own thread. The game is made but not started.
 */
class JoinedMatch {

    final CyberTeamZero game;
    final List<Thread> clients = new ArrayList<>();
    /**
     * Synchronized because both client threads can add to it at the same time.
     */
    final List<Throwable> clientErrors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Player 0 plays through ai0 and player 1 through the shipped PlayerAI; options are added to
     * the server's command line.
     */
    JoinedMatch(TemporaryFolder temp, int port, int turnLimit, CtzAiMoveProvider ai0, String... options)
            throws Exception {
        // TEST passes the side checks and names the players Test0 and Test1.
        Side.setCurrentSide(Side.TEST);
        String ai = "src/main/java/PlayerAI.java";
        File preset = temp.newFile("match.json");
        // Both players are AI launches with the same path, and the 20000 ms response time and
        // server timeout leave room for slow machines.
        Files.write(preset.toPath(), ("{\"mapName\":\"arena\",\"playerPaths\":[\"" + ai + "\",\"" + ai + "\"],"
                + "\"maxResponseTime\":20000,\"turnLimit\":" + turnLimit + ",\"portNumber\":" + port + ","
                + "\"serverTimeout\":20000,\"playerLaunchTypes\":[\"AI\",\"AI\"]}").getBytes());
        // Test0 and Test1 become the UUIDs for indices 0 and 1; the extra options come last on the
        // command line.
        List<String> args = new ArrayList<>(List.of("--config", preset.getPath(),
                "--playeruuid0", "Test0", "--playeruuid1", "Test1"));
        Collections.addAll(args, options);
        // Must come before the Configuration.MATCH_CONFIG reads below, which take their values
        // from this preset.
        Configuration.setConfigurations(args.toArray(new String[0]));
        Type gameStateType = new TypeToken<GameState<CTZTileWorld, UnitCore[]>>(){}.getType();
        CommunicationServer<SocketCommunicationChannel> server = new CommunicationServer<>(
                Configuration.getNumberOfAIClients(), Configuration.MATCH_CONFIG.getMaxResponseTime(),
                new ServerSocketChannelProvider(port, Configuration.MATCH_CONFIG.getServerTimeout()),
                new JSONSerializer(), gameStateType);

        // The clients read the same preset, as RunClient does.
        com.norvomex.ctz.client.Configuration.setConfigurations(new String[]{"-c", "match", "-u", "Test0"},
                new JSONConfigManager(temp.getRoot().getPath() + "/"));
        startClient("Test0", ai0, gameStateType);
        startClient("Test1", new CtzAiMoveProvider(0, "Test1"), gameStateType);

        // Blocks until both UUIDs are connected. The client threads are already running, so they
        // can connect while this waits.
        server.awaitAllClientConnections(Configuration.getUUIDToIndexMap());
        game = CyberTeamZero.init(Configuration.getIsPlayerAI(), server);
        // The server gets the game as its state provider only after init has created the game.
        server.setGameStateProvider(game);
    }

    private void startClient(String uuid, CtzAiMoveProvider ai, Type gameStateType) {
        CommunicationClient<SocketCommunicationChannel, CTZTileWorld, UnitCore[]> client = new CtzCommunicationClient(
                new ClientSocketChannelProvider("localhost", com.norvomex.ctz.client.Configuration.getPort()),
                uuid, com.norvomex.ctz.client.Configuration.getMaxResponseTime(), new JSONSerializer(), gameStateType);
        client.setMoveProvider(ai);
        Thread thread = new Thread(() -> {
            try {
                // The server may not be listening yet.
                while (true) {
                    try {
                        client.connectToServer();
                        break;
                    } catch (ConnectException e) {
                        // Retries every 50 ms with no limit; the thread leaves this loop only once
                        // it has connected.
                        Thread.sleep(50);
                    }
                }
                // Handles messages until the client stops being live, for example after receiving
                // END.
                while (client.isLive()) {
                    client.handleMessage();
                }
            } catch (Throwable e) {
                clientErrors.add(e);
            }
        }, "client-" + uuid);
        thread.setDaemon(true);
        thread.start();
        clients.add(thread);
    }
}

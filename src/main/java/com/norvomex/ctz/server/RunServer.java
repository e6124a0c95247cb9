/*
 * Starts the game server: it marks the process as the server side, loads configuration from the
 * command-line arguments, opens the socket communication server, and blocks until every expected
 * client has connected before building and running the game. The shared static communicationServer
 * must be assigned by setupCommunicationServer before the connection wait and runGame, which both
 * use it. Any exception along this path is logged and ends the process through ExitCode.
 */
package com.norvomex.ctz.server;

import com.google.gson.reflect.TypeToken;
import com.norvomex.ExitCode;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.communication.server.ServerSocketChannelProvider;
import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.game.GameState;
import com.norvomex.logging.Log;
import com.norvomex.serialization.JSONSerializer;

import java.lang.reflect.Type;

public class RunServer {
    private static CommunicationServer<SocketCommunicationChannel> communicationServer;
    private static CyberTeamZero game;

    public static void main(final String[] args) {
        Side.setCurrentSide(Side.SERVER);

        try {
            Configuration.setConfigurations(args);
            setupCommunicationServer();
            // Connections are checked against the configured UUID-to-index map, so each client is
            // matched to its player slot before the game starts.
            communicationServer.awaitAllClientConnections(Configuration.getUUIDToIndexMap());
            runGame();
        } catch (final Exception e) {
            Log.logErr("Error running game: ", e);
            // Passes 2 to ExitCode, then exits with whatever exit code ExitCode reports as
            // current.
            ExitCode.raiseExitCode(2);
            System.exit(ExitCode.getCurrentExitCode());
        }

    }

    private static void runGame() {
        game = CyberTeamZero.init(Configuration.getIsPlayerAI(), communicationServer);
        // The game is registered as the server's game state provider before start, so states can
        // be served to clients once the loop runs.
        communicationServer.setGameStateProvider(game);
        game.start();
        System.out.println("Exited game loop");

        // The process is only ended here when no GUI is rendered, so with a GUI the JVM keeps
        // running after the game loop returns.
        if (!Configuration.RENDER_GUI) {
            System.exit(ExitCode.getCurrentExitCode());
        }
    }

    private static void setupCommunicationServer() {
        final int port = Configuration.MATCH_CONFIG.getPortNumber();
        Log.logOut("Using port %d", port);
        final int maxRespTime = Configuration.MATCH_CONFIG.getMaxResponseTime();

        final ServerSocketChannelProvider serverSocketChannelProvider =
                new ServerSocketChannelProvider(port, Configuration.MATCH_CONFIG.getServerTimeout());
        final JSONSerializer serializer = new JSONSerializer();

        // A Gson TypeToken subclass captures the full generic type, so the serializer can rebuild
        // GameState with its tile world and UnitCore array type arguments.
        final Type gameStateType = new TypeToken<GameState<CTZTileWorld, UnitCore[]>>(){}.getType();

        communicationServer = new CommunicationServer<>(
                Configuration.getNumberOfAIClients(),
                maxRespTime,
                serverSocketChannelProvider,
                serializer,
                gameStateType);
    }
}

/*
 * Starts the game client and keeps it running. It marks the process as client side, reads settings
 * from the arguments and the preset JSON files, and tries to load cached map navigation data. It
 * then builds the socket communication client and attaches the AI move provider to it. Finally it
 * handles messages until the connection ends. An IO or settings failure is logged and the JVM
 * exits.
 */
import com.google.gson.reflect.TypeToken;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.communication.client.ClientSocketChannelProvider;
import com.norvomex.communication.client.CommunicationClient;
import com.norvomex.communication.sides.Side;
import com.norvomex.config.JSONConfigManager;
import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.client.Configuration;
import com.norvomex.ctz.client.CtzAiMoveProvider;
import com.norvomex.ctz.client.CtzCommunicationClient;
import com.norvomex.ctz.mapping.NavigationCache;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.exceptions.InvalidSettingsException;
import com.norvomex.files.PathUtils;
import com.norvomex.game.GameState;
import com.norvomex.logging.Log;
import com.norvomex.move.AIMoveProvider;
import com.norvomex.serialization.JSONSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class RunClient {

    /**
     * Shared between the setup methods and startClient. It must be assigned by
     * setupCommunicationClient before setupMoveProvider or startClient run.
     */
    private static CommunicationClient<SocketCommunicationChannel, CTZTileWorld, UnitCore[]> communicationClient;
    private static AIMoveProvider<SquadTurnActionInfo> moveProvider;

    public static void main(String[] args) {
        Side.setCurrentSide(Side.CLIENT);
        try {
            // Must come first, because every later step reads the map name, port, uuid or response
            // time from Configuration.
            Configuration.setConfigurations(args, new JSONConfigManager(PathUtils.PRESETS_DIR_PATH));
            loadMap();
            setupCommunicationClient();
            setupMoveProvider();
            startClient();
        } catch (IOException e) {
            Log.logErr("IO Error starting client", e);
            shutdown();
        } catch (InvalidSettingsException e) {
            Log.logErr("Failed to read settings", e);
            shutdown();
        }
    }

    private static void loadMap() {
        try {
            // The path is the maps directory, then the configured map name, then the cache file
            // extension.
            NavigationCache.loadCompiledData(PathUtils.MAPS_DIR_PATH + Configuration.getMapName() + PathUtils.MAP_CACHE_FILE_EXT);
        } catch (IOException e) {
            // The error is only logged and not rethrown, so startup carries on without cached
            // navigation data.
            Log.logErr("Could not find/load map navigation data. Path-finding may be very slow!");
        }
    }

    private static void shutdown() {
        Log.logOut("Client shutting down");
        // Exits with status 0 on both failure paths in main.
        System.exit(0);
    }

    private static void startClient() throws IOException {
        communicationClient.connectToServer();
        // Blocks the main thread until the client reports it is no longer live. After that, main
        // returns without calling shutdown.
        while (communicationClient.isLive()) {
            communicationClient.handleMessage();
        }
    }

    private static void setupMoveProvider() {
        moveProvider = new CtzAiMoveProvider(0, Configuration.getUuid());
        communicationClient.setMoveProvider(moveProvider);
    }

    private static void setupCommunicationClient() {
        ClientSocketChannelProvider provider = new ClientSocketChannelProvider(Constants.HOST, Configuration.getPort());
        String uuid = Configuration.getUuid();
        int maxResponseTime = Configuration.getMaxResponseTime();
        JSONSerializer serializer = new JSONSerializer();
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise drop. This lets Gson rebuild game states with their type arguments.
        Type gameStateType = new TypeToken<GameState<CTZTileWorld, UnitCore[]>>() {
        }.getType();

        communicationClient = new CtzCommunicationClient(provider, uuid, maxResponseTime, serializer, gameStateType);
    }
}

package com.norvomex.communication.server;

import com.norvomex.ExitCode;
import com.norvomex.TurnBasedGame;
import com.norvomex.communication.ICommunicationChannel;
import com.norvomex.communication.ICommunicationChannelProvider;
import com.norvomex.communication.PlayerInfo;
import com.norvomex.communication.Signals;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.logging.Log;
import com.norvomex.serialization.ISerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the server side of the protocol: handshake, GET_READY, MOVE requests and END, with one
 * channel per player index.
 */
public class CommunicationServer<T extends ICommunicationChannel> {
    public static final String LAUNCHER_READY_SIGNAL = "Server waiting for client";
    ICommunicationChannelProvider<T> communicationChannelProvider;
    HashMap<Integer, PlayerInfo> playerIndexToPlayerInfoMap = new HashMap<Integer, PlayerInfo>();
    int numClients;
    TurnBasedGame gameStateProvider;
    ISerializer serializer;
    Type gameStateType;
    int moveResponseTime;

    public CommunicationServer(int numClients, int moveResponseTime, ICommunicationChannelProvider<T> channelProvider, ISerializer serializer, Type gameStateType){
        this.communicationChannelProvider = channelProvider;
        this.numClients = numClients;
        this.serializer = serializer;
        this.gameStateType = gameStateType;
        this.moveResponseTime = moveResponseTime;
    }

    public void setGameStateProvider(TurnBasedGame gameStateProvider) {
        this.gameStateProvider = gameStateProvider;
    }

    /**
     * Opens a communication channel with each client. For each client connected, it sends BEGIN and
     * receives the client's UUID as part of the initial handshake protocol. This handshake allows
     * the game server to know which player is which (i.e. which player index is Amber or Blue).
     * Connections with unknown UUIDs are closed and another connection is awaited.
     * @param uuidToPlayerIndexMap Maps each known player UUID to its player index
     * @throws IOException If a channel could not be opened or closed
     */
    public void awaitAllClientConnections(Map<String, Integer> uuidToPlayerIndexMap) throws IOException {
        this.communicationChannelProvider.start();

        for (int i = 0; i < numClients; i++) {
            System.out.println(LAUNCHER_READY_SIGNAL);
            T commChannel = communicationChannelProvider.openNextAvailableChannel();
            commChannel.sendMessage(Signals.BEGIN.name());
            // A failed read gives NO_RESPONSE, which is rejected as an unknown UUID unless the map
            // contains that key.
            String uuid = commChannel.receiveMessage(Signals.NO_RESPONSE.name());
            System.out.println("Connected player with UUID " + uuid);
            // Check if player is unknown
            if(!uuidToPlayerIndexMap.containsKey(uuid)) {
                System.err.println("Unknown player: " + uuid + ". Waiting for a different connection.");
                // Rejected connections do not count toward numClients, so the loop waits until
                // that many known UUIDs have connected.
                i--;
                commChannel.sendMessage(Signals.END.name());
                commChannel.closeCommunicationChannel();
                continue;
            }

            // Establish player comms
            int playerIndex = uuidToPlayerIndexMap.get(uuid);
            // A second connection with the same UUID (a reconnect) replaces the earlier one, which
            // is ended and closed; it does not count toward numClients either.
            PlayerInfo earlierPlayerInfo = playerIndexToPlayerInfoMap.get(playerIndex);
            if(earlierPlayerInfo != null) {
                i--;
                earlierPlayerInfo.getCommunicationChannel().sendMessage(Signals.END.name());
                earlierPlayerInfo.getCommunicationChannel().closeCommunicationChannel();
            }
            System.out.println("Assigned index " + playerIndex + " (" + (playerIndex == 0 ? "Amber" : "Blue") + ")");
            PlayerInfo playerInfo = new PlayerInfo(playerIndex, commChannel, uuid);
            playerIndexToPlayerInfoMap.put(playerIndex, playerInfo);
        }
        // Stops accepting connections once every player has connected.
        communicationChannelProvider.stop();
    }

    public void sendGetReadyToAllPlayersAndWaitForResponse(Object... additionalData) throws IOException {
        // With no additional data, or a null array, only GET_READY is sent.
        String[] serializedDataMessages = new String[additionalData == null ? 0 : additionalData.length];
        for(int i = 0; i < serializedDataMessages.length; i++) {
            serializedDataMessages[i] = this.serializer.objectToString(additionalData[i]);
        }

        // Players are handled one at a time, each one waiting for the previous reply; an
        // unexpected reply is logged but does not stop the game.
        for (PlayerInfo playerInfo : playerIndexToPlayerInfoMap.values()) {

            System.out.println(playerInfo + " - sending GET_READY...");
            // Send actual GET_READY message
            playerInfo.getCommunicationChannel().sendMessage(Signals.GET_READY.name());

            // Send additional data
            for(int i = 0; i < serializedDataMessages.length; i++) {
                playerInfo.getCommunicationChannel().sendMessage(serializedDataMessages[i]);
            }

            // Wait for response
            String response = playerInfo.getCommunicationChannel().receiveMessage(Signals.NO_RESPONSE.name());
            if(!response.equals(Signals.READY.name())) {
                System.err.println("Unexpected response from " + playerInfo + " after GET_READY. Response was: " + response);
            } else {
                System.out.println(playerInfo + " - Ready!");
            }
        }
    }

    /**
     * Sends MOVE and the serialized current game state to the given player. If the player's channel
     * already has a message queued, it is assumed to be the next move and nothing is sent.
     * @param playerIndex The player from which a move is requested
     * @throws IOException If the channel could not be checked for queued messages
     */
    public void requestMove(int playerIndex) throws IOException {
        PlayerInfo info = getPlayerInfo(playerIndex);
        ICommunicationChannel channel = info.getCommunicationChannel();
        // Only socket channels are checked, so with other channel types a pending move is not
        // detected and MOVE is always sent.
        if(channel instanceof SocketCommunicationChannel && ((SocketCommunicationChannel)channel).hasMessage()) {
            System.out.println(playerIndex + " already has a message queued. Assuming it's the next move.");
            return;
        }

        channel.sendMessage(Signals.MOVE.name());
        // The game state provider must be set through setGameStateProvider before moves are
        // requested.
        String gameState = serializer.objectToString(gameStateProvider.getGameState(), gameStateType);
        channel.sendMessage(gameState);
    }

    /**
     * Receives the move back from one of the AI clients
     * @param playerIndex The player from which we expect the move
     * @return The raw move message, or NO_RESPONSE if receiving failed
     * @throws IOException
     */
    public String getMove(int playerIndex) throws IOException {
        PlayerInfo info = getPlayerInfo(playerIndex);
        ICommunicationChannel channel = info.getCommunicationChannel();
        return channel.receiveMessage(Signals.NO_RESPONSE.name());
    }

    public PlayerInfo getPlayerInfo(int playerIndex) {
        // Returns null for an index that never connected, which makes requestMove and getMove
        // throw NullPointerException.
        return playerIndexToPlayerInfoMap.get(playerIndex);
    }

    public void endGame() {
        for (PlayerInfo playerInfo : playerIndexToPlayerInfoMap.values()) {
            // END is sent before closing so the client's handleMessage closes its own end.
            playerInfo.getCommunicationChannel().sendMessage(Signals.END.name());

            try {
                playerInfo.getCommunicationChannel().closeCommunicationChannel();
            } catch (IOException e) {
                Log.logErr("Tried to close already closed communication channel", e);
                ExitCode.raiseExitCode(1);
            }
        }
    }
}

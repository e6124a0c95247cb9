package com.norvomex.communication.client;

import com.norvomex.communication.ICommunicationChannel;
import com.norvomex.communication.ICommunicationChannelProvider;
import com.norvomex.communication.Signals;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.logging.Log;
import com.norvomex.serialization.ISerializer;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The client that communicates with the game server. It acts as an AI
 * data provider for the AI code so that it can ask the move provider to produce the next move upon
 * request from the game server.
 * @param <T> Specifies the type of communications channel the client will open. This should be a generic class that
 *           extends the ICommunicationChannel interface (@see ICommunicationChannel).
 */
public abstract class CommunicationClient<T extends ICommunicationChannel, TWorldType, TPlayerType> {
    /**
     * Null until connectToServer has run.
     */
    protected T communicationChannel;
    protected MoveProvider moveProvider;
    protected ISerializer serializer;
    protected GameState<TWorldType, TPlayerType> gameState;

    ICommunicationChannelProvider<T> communicationChannelProvider;
    String uuid;
    int maxResponseTime;
    Type gameStateType;

    public CommunicationClient(ICommunicationChannelProvider<T> communicationChannelProvider, String uuid, int maxResponseTime, ISerializer serializer, Type gameStateType){
        this.communicationChannelProvider = communicationChannelProvider;
        this.maxResponseTime = maxResponseTime;
        this.serializer = serializer;
        this.gameStateType = gameStateType;
        this.uuid = uuid;
    }

    /**
     * Set the move provider to be used to produce the next move upon request from the game server.
     * @param moveProvider Move provider that implements a custom AI
     */
    public void setMoveProvider(MoveProvider moveProvider) {
        this.moveProvider = moveProvider;
    }

    /**
     * Starts the channel provider, opens the next available communications channel and handles
     * the first message received from the game server.
     * @throws IOException Throws if the communications channel could not be formed.
     */
    public void connectToServer() throws IOException {
        this.communicationChannelProvider.start();
        this.communicationChannel = this.communicationChannelProvider.openNextAvailableChannel();
        // Only the first server message is handled here; the caller must keep calling
        // handleMessage for later ones.
        this.handleMessage();
    }

    /**
     * Chooses an action based on the message received from the game server
     * @throws IOException Throws if the communications channel is closed.
     */
    public void handleMessage() throws IOException {
        // A failed read returns END, so a broken connection closes the channel.
        String message = communicationChannel.receiveMessage(Signals.END.name());

        // Depending on the message, we may decide to send back something.
        if (message.equals(Signals.BEGIN.name())) {
            sendUUID();
        }
        else if (message.equals(Signals.MOVE.name())) {
            // The state must be read before the move, because the server sends MOVE followed by
            // the serialized state.
            updateState();
            requestNextMove();
        }
        else if (message.equals(Signals.END.name())) {
            endCommunications();
        }
        else if (message.equals(Signals.GET_READY.name())) {
            getReady();
            notifyReady();
        }
        else {
            // Any unrecognized message ends the session.
            System.err.println("Unknown message: " + message);
            endCommunications();
        }
    }

    /**
     * Parses the current state of the game received from the game server and updates the client with it.
     * @throws IOException Throws if the communications channel is closed.
     */
    protected void updateState() throws IOException {
        try {
            // A failed read leaves the previous gameState in place, and deserialization errors are
            // only logged, so the AI may be handed stale or null state.
            String gameStateString = communicationChannel.receiveMessage(null);
            if (gameStateString != null) {
                this.gameState = (GameState<TWorldType, TPlayerType>) this.serializer.stringToObject(
                        gameStateString,
                        gameStateType
                );
            }
        } catch (DeserializationException e) {
            Log.logErr("Error deserializing state", e);
        } catch (ValidationException e) {
            Log.logErr("Error validating state", e);
        }
    }


    private void sendUUID()
    {
        communicationChannel.sendMessage(uuid);
    }

    private void notifyReady() {
        communicationChannel.sendMessage(Signals.READY.toString());
    }

    /**
     * Requests the move provider to calculate the move the AI will present to the game server.
     */
    protected void requestNextMove() {
        // setMoveProvider must have been called, or this throws NullPointerException.
        this.moveProvider.requestMove(this.gameState, this.maxResponseTime);
        sendMove();
    }

    private void sendMove() {
        Object move = this.moveProvider.getAndClearMove();
        // A null move is reported as NO_RESPONSE so the server still gets exactly one reply.
        if (move == null) {
            Log.logOut("AI did not return a valid move, or took longer than " + maxResponseTime + " milliseconds.");
            this.communicationChannel.sendMessage(Signals.NO_RESPONSE.name());
        }
        else {
            String moveSerialized = this.serializer.objectToString(move);
            this.communicationChannel.sendMessage(moveSerialized);
        }
    }

    private void endCommunications() throws IOException {
        System.out.println("Closing comms");
        communicationChannel.closeCommunicationChannel();
    }

    public boolean isLive() {
        return communicationChannel.isLive();
    }

    protected abstract void getReady();
}

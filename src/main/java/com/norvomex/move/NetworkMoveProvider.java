package com.norvomex.move;

import com.norvomex.communication.Signals;
import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.logging.Log;
import com.norvomex.serialization.ISerializer;

import java.io.IOException;

/**
 * MoveProvider for a remote AI: asks the client for a move through the communication server and
 * deserializes its answer.
 */
public class NetworkMoveProvider<T> extends MoveProvider<T> {
    private final int maxResponseTime;
    private final CommunicationServer server;
    private final Class<T> moveClass;
    private final ISerializer serializer;

    public NetworkMoveProvider(int playerIndex, int maxResponseTime, CommunicationServer server, Class<T> moveClass, ISerializer serializer) {
        super(playerIndex);
        this.maxResponseTime = maxResponseTime;
        this.server = server;
        this.moveClass = moveClass;
        this.serializer = serializer;
    }

    /**
     * The server sends the current state itself, so the given one is not used.
     * @return The client's move, or null if it sent none or anything failed
     */
    @Override
    protected T getNextMove(GameState gameState) {
        try {
            server.requestMove(playerIndex);
            String response = server.getMove(playerIndex);
            // A client that misses its deadline is reported by the server as the name of
            // Signals.NO_RESPONSE, not as a move string.
            if (response.equals(Signals.NO_RESPONSE.name())) {
                // maxResponseTime is only used in this message; the waiting itself happens in the
                // server.
                Log.logOut("Player %d sent no move within %d ms", playerIndex, maxResponseTime);
                return null;
            }
            // A malformed answer and one that fails validation both end in the catch below and
            // give null, the same as no answer.
            return serializer.stringToObject(response, moveClass);
        } catch (IOException | DeserializationException | ValidationException e) {
            Log.logErr("Failed to get move from player " + playerIndex, e);
            return null;
        }
    }
}

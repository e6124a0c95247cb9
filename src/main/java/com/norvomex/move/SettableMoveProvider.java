package com.norvomex.move;

import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * MoveProvider whose moves are handed in from outside, e.g. by a human interface. Each request
 * notifies the callback and then waits until setMove is called.
 */
public class SettableMoveProvider<T> extends MoveProvider<T> {
    /**
     * Must be set before the first request, since getNextMove calls it without a null check.
     */
    private IMoveRequestCallback<T> callback;
    private final LinkedBlockingQueue<T> moves = new LinkedBlockingQueue<>();

    public SettableMoveProvider(int playerIndex) {
        super(playerIndex);
    }

    public void setCallback(IMoveRequestCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Hands in the move for the current request.
     */
    public void setMove(T move) {
        // The queue is unbounded, so this never blocks; if two moves are handed in for one
        // request, take returns the first and the second is cleared at the next request.
        moves.add(move);
    }

    @Override
    protected T getNextMove(GameState gameState) {
        // A move handed in before this request is stale.
        moves.clear();
        // The queue is cleared before the callback runs, not after, so a move the callback hands
        // in at once is kept.
        callback.onMoveRequested(playerIndex, this, gameState);
        try {
            return moves.take();
        } catch (InterruptedException e) {
            // An interrupted wait counts as no move.
            return null;
        }
    }
}

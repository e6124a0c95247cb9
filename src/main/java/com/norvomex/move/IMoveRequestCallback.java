package com.norvomex.move;

import com.norvomex.game.GameState;

/**
 * Told when a SettableMoveProvider needs a move, which it must then hand in through setMove.
 */
public interface IMoveRequestCallback<T> {
    /**
     * Called on the thread that wants the move, which then waits for setMove, so the move may be
     * handed in from inside this call or later from any other thread.
     */
    void onMoveRequested(int playerIndex, SettableMoveProvider<T> moveProvider, GameState state);
}

package com.norvomex.game.engine;

import com.norvomex.game.GameState;

/**
 * Produces the moves of one player. A request runs getNextMove on its own thread, so the caller can
 * poll for the move (isWaitingForResponse, waitForMove) and collect it with getAndClearMove.
 * @param <T> The type of a move
 */
public abstract class MoveProvider<T> {
    protected final int playerIndex;

    /**
     * Guards both waitingForResponse and move; every read and write of them holds this lock.
     */
    private final Object lock = new Object();
    private boolean waitingForResponse = false;
    private T move = null;

    public MoveProvider(int playerIndex) {
        this.playerIndex = playerIndex;
    }

    /**
     * Starts computing the next move from the given state on another thread, then waits for it.
     * While an earlier request is still running no new one is started (so a channel never has two
     * readers); its move then answers this request. Otherwise any uncollected move is dropped.
     * @param timeoutMillis How long to wait: 0 returns at once, -1 waits until the move is in
     */
    public void requestMove(GameState gameState, int timeoutMillis) {
        synchronized (lock) {
            if (!waitingForResponse) {
                waitingForResponse = true;
                move = null;
                // A daemon thread does not keep the JVM alive, so a getNextMove that never returns
                // cannot block exit.
                Thread thread = new Thread(() -> computeMove(gameState), "MoveProvider-" + playerIndex);
                thread.setDaemon(true);
                thread.start();
            }
        }
        waitForMove(timeoutMillis);
    }

    private void computeMove(GameState gameState) {
        T nextMove = null;
        try {
            nextMove = getNextMove(gameState);
        } finally {
            synchronized (lock) {
                move = nextMove;
                waitingForResponse = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * Waits until the requested move is in, or the time runs out.
     * @param millis How long to wait at most: 0 returns at once, -1 waits until the move is in
     */
    public void waitForMove(int millis) {
        long endTime = Time.getAccurateTimeMillis() + millis;
        synchronized (lock) {
            try {
                // A loop, since wait can return early or spuriously before the move is in.
                while (waitingForResponse) {
                    // Any negative value, not just -1, waits without limit.
                    if (millis < 0) {
                        lock.wait();
                    } else {
                        long remaining = endTime - Time.getAccurateTimeMillis();
                        // Checked before waiting because wait(0) would wait forever; with millis 0
                        // this breaks at once.
                        if (remaining <= 0) {
                            break;
                        }
                        lock.wait(remaining);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the caller returns without the move.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @return true while a requested move is still being computed
     */
    public boolean isWaitingForResponse() {
        synchronized (lock) {
            return waitingForResponse;
        }
    }

    /**
     * @return The move of the last finished request (null if there is none, or it gave none), which
     * is then forgotten
     */
    public T getAndClearMove() {
        synchronized (lock) {
            T result = move;
            move = null;
            return result;
        }
    }

    /**
     * Computes the next move; runs off the requesting thread.
     * @return The move, or null for no move
     */
    protected abstract T getNextMove(GameState gameState);
}

package com.norvomex;

import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.move.NetworkMoveProvider;
import com.norvomex.serialization.ISerializer;

import java.util.ArrayList;

/**
 * A generic implementation of a turn based game.
 *
 * This class can be extended by the game developer to start a quick implementation of a turn based game.
 *
 * The <i>TurnBasedGame</i> is allowed to run turn by turn using the generic API
 *
 * @param <TTurn> The turn data structure required for the game, including both player moves.
 * @param <TWorld> The type of the game world or the base class of the Orbis world
 * @param <TPlayer> The class of the game player or base class of the Orbis players. This class is used to keep track of player scores.
 */
public abstract class TurnBasedGame<TTurn, TWorld, TPlayer> {
    /**
     * One entry per completed turn, in turn order; the list is locked on append, so readers on
     * other threads should lock it too.
     */
    protected final ArrayList<TTurn[]> gameMoves = new ArrayList<>();
    protected int turnNum = 0;

    /**
     * Move providers from each player.
     */
    protected MoveProvider<TTurn>[] moveProviders = new MoveProvider[getNumPlayers()];

    /**
     * An instance of the game state.
     */
    protected GameState<TWorld, TPlayer> gameState;

    /**
     * The communication server to be used for communicating with the AI.
     */
    protected CommunicationServer server;

    /**
     * Volatile so that setRunning(false) from another thread is seen by the loop in runGameLoop.
     */
    private volatile boolean running;

    /**
     * Initialize the game.
     *
     * @param isPlayerAI  An array of booleans for each player to denote AI or human.
     * @param moveClass  The class of the move data structure eg com.mycorp.TurnClass.class.
     * @param moveSerializer  A moves serializer for moves sent over by the AIs.
     * @param server The communication server to communicate with the AIs.
     */
    public TurnBasedGame(boolean[] isPlayerAI, Class<TTurn> moveClass,
                         ISerializer moveSerializer,
                         CommunicationServer server) {
        this.server = server;
        // isPlayerAI must hold at least getNumPlayers() entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < getNumPlayers(); i++) {
            if (isPlayerAI[i]) {
                // Player is AI
                moveProviders[i] = new NetworkMoveProvider<>(
                        i,
                        getMaxResponseTime(),
                        this.server,
                        moveClass,
                        moveSerializer
                );
            } else {
                // Called from the base constructor, so the subclass override runs before its own
                // fields are initialized.
                moveProviders[i] = createHumanMoveProvider(i);
            }
        }
        
        this.gameState = new GameState<>();
        this.running = true;
    }

    /**
     * Creates a MoveProvider for a human player. This should be a custom implementation of MoveProvider
     * that returns the response from the human.
     *
     * @param playerIndex  the index of the player this move provider is for
     * @return a move provider for a human.
     */
    protected abstract MoveProvider<TTurn> createHumanMoveProvider(int playerIndex);

    /**
     * Starts the game loop.
     */
    public void start() {
        runGameLoop();
    }

    /**
     * Runs the game loop while the game is running. Overriding this method allows developers
     * to customize the order in which per-turn actions are executed.
     */
    public void runGameLoop() {
        // The running flag is checked only between turns, so a turn already underway always
        // finishes and is recorded.
        while (isRunning()) {
            TTurn[] moves = doTurn();
            turnComplete(moves);
        }
    }

    /**
     * Do an action for the current turn, which proceeds in multiple phases
     * if required.
     */
    protected abstract TTurn[] doTurn();

    /**
     * Called when a turn is complete, and adds the received moves from the players to the list.
     */
    private void turnComplete(TTurn[] moves) {
        synchronized(gameMoves) {
            gameMoves.add(moves);
        }
        // turnNum is incremented outside the lock and only by the loop thread.
        this.turnNum++;
    }

    /**
     * @return The number of players in the game.
     */
    protected abstract int getNumPlayers();

    /**
     * @return The maximum move response time in milliseconds.
     */
    protected abstract int getMaxResponseTime();

    public boolean isRunning() {
        return running;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    public GameState<TWorld, TPlayer> getGameState() {
        return gameState;
    }
}

/*
 * Gathers one squad action per player each turn. It sends the game state to every move provider,
 * waits up to maxResponseTime plus networkCompensationTime for the AI providers, and returns their
 * moves in provider order. Human players count as ready at once and are waited on only after the
 * timed loop ends. A provider that misses the deadline gets a null entry, even if its move arrives
 * before results are collected.
 */
package com.norvomex.ctz.server.controllers;

import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.server.Configuration;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.game.engine.Time;
import com.norvomex.logging.Log;

public class PlayerController {
    private MoveProvider<SquadTurnActionInfo>[] playerMoveProviders;
    private int maxResponseTime;
    private int networkCompensationTime;

    public PlayerController(MoveProvider<SquadTurnActionInfo>[] playerMoveProviders, int maxResponseTime, int networkCompensationTime) {
        this.playerMoveProviders = playerMoveProviders;
        this.maxResponseTime = maxResponseTime;
        this.networkCompensationTime = networkCompensationTime;
    }

    public SquadTurnActionInfo[] getNextMoves(GameState<CTZTileWorld, UnitCore[]> state) {
        for (int i = 0; i < playerMoveProviders.length; i++) {
            // Every provider is asked for a move before any waiting starts, so all AI clients work
            // on the same state at the same time.
            playerMoveProviders[i].requestMove(state, 0);
        }

        boolean[] ready = waitForMoveResponses();

        return getNextMovesResults(ready);
    }

    /**
     * Get all the move providers' results if they were made ready in time
     * @param ready which move providers are ready to have their results retrieved
     */
    private SquadTurnActionInfo[] getNextMovesResults(boolean[] ready) {
        SquadTurnActionInfo[] moves = new SquadTurnActionInfo[playerMoveProviders.length];

        for (int i = 0; i < playerMoveProviders.length; i++) {
            // A provider that finished after the deadline but before this check gets this log
            // message; its move is not taken here.
            if (!ready[i] && !playerMoveProviders[i].isWaitingForResponse()) {
                Log.logOut("%d has a move now but was not ready in time, ignoring move", i);
            } else if (!ready[i]) {
                Log.logOut("%d is not ready", i);
            }
            // Index i of the result matches index i of the providers, with null for any provider
            // that was not ready.
            moves[i] = ready[i] ? playerMoveProviders[i].getAndClearMove() : null;
        }

        return moves;
    }

    /**
     * Wait for the players' move specified by maxResponseTime, with networkCompensation
     * @return an array of boolean flags indicating if the player's move is ready
     */
    private boolean[] waitForMoveResponses() {
        final long startTime = Time.getAccurateTimeMillis();
        boolean allReady = false;
        boolean[] ready = new boolean[playerMoveProviders.length];

        // With maxResponseTime 1000 and networkCompensationTime 200, polling stops after 1200 ms
        // or as soon as every AI provider is ready, whichever comes first; a budget of zero or
        // less skips the loop and leaves all flags false.
        while (Time.getAccurateTimeMillis() - startTime < (maxResponseTime + networkCompensationTime) && !allReady) {
            allReady = true;
            for (int i = 0; i < playerMoveProviders.length; i++) {
                // mark human players ready
                if (!Configuration.getIsPlayerAI()[i]) {
                    ready[i] = true;
                    continue;
                }
                // Each AI provider gets a short wait of 5 per pass, and its flag is recomputed
                // from whether it is still waiting for a response.
                playerMoveProviders[i].waitForMove(5);
                ready[i] = !playerMoveProviders[i].isWaitingForResponse();
                // allReady is reset to true on each pass and only stays true if every AI provider
                // is ready on that same pass.
                allReady = allReady && ready[i];
            }
        }

        for (int i = 0; i < playerMoveProviders.length; i++) {
            if (!Configuration.getIsPlayerAI()[i]) {
                // Human providers are only waited on here, with an argument of -1, after the AI
                // deadline has been handled.
                playerMoveProviders[i].waitForMove(-1);
            }
        }

        return ready;
    }
}

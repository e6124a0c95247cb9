package com.norvomex.move;

import com.norvomex.game.GameState;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.game.engine.Time;
import com.norvomex.logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MoveProvider that defers to the user-provided AI class for its decisions.
 *
 */
public class AIMoveProvider<TMoveType> extends MoveProvider<TMoveType> {

    private static final String PLAYER_AI_CLASS_NAME = "PlayerAI";
    private static final String PLAYER_AI_MOVE_METHOD_NAME = "doMove";

    /**
     * Loads the class named PlayerAI from the default package and calls its doMove method via
     * reflection.
     */
    Class playerClass;
    Object playerObject;
    String localPlayerUUID;
    Method getMoveMethod;

    /**
     * Constructs an AIMoveProvider
     *
     * @param playerIndex Index into the list of players for this MoveProvider
     * @param worldType The class type of the first argument to the AI's move method
     * @param enemyType The class type of the second argument to the AI's move method
     * @param playerType The class type of the third and final argument to the AI's move method
     * @param localPlayerUUID The player UUID for this MoveProvider
     */
    public AIMoveProvider(int playerIndex, Class worldType, Class enemyType, Class playerType, String localPlayerUUID) {
        super(playerIndex);
        this.localPlayerUUID = localPlayerUUID;

        // Failures are logged and rethrown, so a broken AI class stops the client at once.
        try {
            playerClass = Class.forName(PLAYER_AI_CLASS_NAME);
            playerObject = constructPlayerObject(playerClass);
            getMoveMethod = playerClass.getMethod(PLAYER_AI_MOVE_METHOD_NAME, worldType, enemyType, playerType);

        } catch (InstantiationException e) {
            Log.logErr("Failed to instantiate Player AI class. You probably removed the default constructor!", e);
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            Log.logErr("Illegal Access error calling AI constructor. You probably made default constructor not public! DO NOT change its signature!", e);
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            Log.logErr("PlayerAI class was renamed or moved to a package! DO NOT rename or move this class!", e);
            throw new IllegalStateException(e);
        } catch (NoSuchMethodException e) {
            Log.logErr("AI function method signature was changed! DO NOT change this method's signature!", e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected TMoveType getNextMove(GameState gameState) {
        Object world = gameState.getWorld();
        // Takes the first player other than the local one as the enemy, so this assumes at least
        // two players.
        Object enemy = gameState.getPlayersExcept(localPlayerUUID).get(0);
        Object player = gameState.getPlayer(localPlayerUUID);

        try {
            // Invoke the AI's move method with the world, enemy and player, timing the call
            long startTime = Time.getAccurateTimeMillis();
            // The time measured covers only the AI call, not the lookup of the world and players.
            TMoveType move = getMove(getMoveMethod, playerObject, world, enemy, player);
            long endTime = Time.getAccurateTimeMillis();
            System.out.println("[TIME] " + (endTime - startTime) + " ms");
            return move;
        } catch (IllegalAccessException e) {
            Log.logErr("Illegal Access error calling AI function. You probably made the doMove function not public! DO NOT change its signature!", e);
        } catch (InvocationTargetException e) {
            // The cause is logged instead of the reflection wrapper, so the AI's own stack trace
            // is shown.
            Log.logErr("AI Threw an Exception!", e.getCause());
        } catch (ClassCastException e) {
            // Exception not rethrown; no move is returned.
            Log.logErr("Error casting return value. DO NOT change the return type of the AI function!", e);
        }
        // Every caught failure ends here, so callers must handle a null move.
        return null;
    }

    protected TMoveType getMove(Method getMoveMethod, Object playerObject, Object world, Object enemy, Object player) throws IllegalAccessException, InvocationTargetException, ClassCastException {
        // Because of erasure, this cast is unchecked; a wrong return type shows up as
        // ClassCastException only where the caller uses the value, not here.
        return (TMoveType) getMoveMethod.invoke(playerObject, world, enemy, player);
    }

    protected Object constructPlayerObject(Class playerClass) throws IllegalAccessException, InstantiationException {
        // Class.newInstance calls the public no-argument constructor and passes on any exception
        // that constructor throws, including checked ones.
        return playerClass.newInstance();
    }
}

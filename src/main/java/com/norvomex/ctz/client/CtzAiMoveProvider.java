/*
 * Adapts the generic reflective AI call to this game. It wraps raw unit cores in client-side unit
 * objects, builds a client World, and invokes the player's method with the world, the enemies and
 * the friendlies. Afterward it reads each player core's nextAction and nextActionTarget into a
 * SquadTurnActionInfo. The private field handle is resolved once, when the class loads.
 */
package com.norvomex.ctz.client;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.EnemyUnit;
import com.norvomex.ctz.objects.FriendlyUnit;
import com.norvomex.ctz.objects.World;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.logging.Log;
import com.norvomex.move.AIMoveProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CtzAiMoveProvider extends AIMoveProvider<SquadTurnActionInfo> {
    /**
     * This is FriendlyUnit's private "friendlies" field, opened for reflective writes; it stays
     * null if the lookup failed.
     */
    static Field friendlyUnitsField;

    static {
        try{
            friendlyUnitsField = FriendlyUnit.class.getDeclaredField("friendlies");
            friendlyUnitsField.setAccessible(true);
        } catch(NoSuchFieldException e){
            Log.logErr("Failed to find fields in FriendlyUnit", e);
        }
    }

    public CtzAiMoveProvider(int playerIndex, String localPlayerUUID){
        // These are the parameter types used to find and call the player's move method.
        super(playerIndex, World.class, EnemyUnit[].class, FriendlyUnit[].class, localPlayerUUID);
    }

    @Override
    protected SquadTurnActionInfo getMove(Method getMoveMethod, Object playerObject, Object world,
                                        Object enemy, Object player)
            throws IllegalAccessException, InvocationTargetException, ClassCastException{
        FriendlyUnit[] playerUnits = new FriendlyUnit[Constants.NUM_UNITS_PER_SQUAD];
        EnemyUnit[] enemyUnits = new EnemyUnit[Constants.NUM_UNITS_PER_SQUAD];

        // Both states must be UnitCore arrays with at least NUM_UNITS_PER_SQUAD entries, or the
        // cast or the indexing throws.
        UnitCore[] playerCores = (UnitCore[]) player;
        UnitCore[] enemyCores = (UnitCore[]) enemy;

        for(int i=0;i<Constants.NUM_UNITS_PER_SQUAD;i++){
            enemyUnits[i] = new EnemyUnit(enemyCores[i]);
        }

        // The world is built before the friendly units because each FriendlyUnit receives
        // worldClient.
        World worldClient = new World((CTZTileWorld)world, enemyUnits);

        for(int i=0;i<Constants.NUM_UNITS_PER_SQUAD;i++){
            playerUnits[i] = new FriendlyUnit(playerCores[i], (CTZTileWorld) world,
                    worldClient, enemyUnits);
        }

        //give each unit the whole friendly squad
        for(int i=0;i<Constants.NUM_UNITS_PER_SQUAD;i++){
            // Every unit gets the same array instance, so each sees the whole squad, including
            // itself.
            friendlyUnitsField.set(playerUnits[i],playerUnits);
        }

        getMoveMethod.invoke(playerObject, worldClient, enemyUnits, playerUnits);

        SquadTurnActionInfo squadTurnActionInfo = new SquadTurnActionInfo();
        for(int i=0;i<playerUnits.length;i++){
            // Results are read from the cores passed in, so the player's choices count only where
            // they reach those cores.
            squadTurnActionInfo.setAction(i, playerCores[i].nextAction, playerCores[i].nextActionTarget);
        }

        return squadTurnActionInfo;
    }
}

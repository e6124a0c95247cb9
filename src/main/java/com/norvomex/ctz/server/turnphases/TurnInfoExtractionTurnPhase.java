package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.UnitServer;

import java.util.Map;

/**
 * This storage class stores the full message sent by the player teams for the current turn.
 */
public class TurnInfoExtractionTurnPhase extends TurnPhase {
    SquadTurnActionInfo[] squadTurnActionInfos;

    /**
     * The constructor takes in the full message to be stored. This will be used for simulation later.
     *
     * @param squadTurnActionInfo A message to be passed in for storage
     */
    public TurnInfoExtractionTurnPhase(Map<Team, UnitServer[]> playerTeamToUnitsMap, SquadTurnActionInfo... squadTurnActionInfo) {
        super(playerTeamToUnitsMap);
        this.squadTurnActionInfos = squadTurnActionInfo;
        // Only two slots are allowed, since info is looked up by team ordinal in processPhase.
        if (squadTurnActionInfo.length > Constants.NUM_SQUADS)
            throw new IllegalArgumentException("More SquadTurnActionInfos provided than there are teams/players");
    }

    @Override
    public void processPhase() {
        // Units with health at or below zero get their action cleared. Living units keep last
        // turn's action when their team sent no info.
        for (UnitServer[] squad : playerTeamToUnitsMap.values())
            for (UnitServer unit : squad) {
                // The team ordinal picks the player's info entry and the call sign ordinal picks
                // the unit inside it, so the varargs order must follow Team order.
                int playerIndex = unit.getTeam().ordinal();
                int unitIndex = unit.getCallSign().ordinal();

                if (unit.getHealth() <= 0) {
                    // Clear the unit's information from the last turn
                    unit.setNextAction(null);
                    unit.setNextActionTarget(null);

                } else if (squadTurnActionInfos.length > playerIndex && squadTurnActionInfos[playerIndex] != null) {
                    unit.setNextAction(squadTurnActionInfos[playerIndex].getAction(unitIndex));
                    unit.setNextActionTarget(squadTurnActionInfos[playerIndex].getTarget(unitIndex));
                }
            }
    }
}

/*
 * Activates shields for live units ordered to ACTIVATE_SHIELD. A unit with a shield left spends
 * one and becomes shielded for Constants.SHIELD_DURATION_TURNS turns; a unit with none is reported
 * as NO_SHIELD_ACTIVATION_ATTEMPTED.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.server.objects.UnitServer;

import java.util.Map;

public class ShieldActivateTurnPhase extends TurnPhase{
    SquadTurnActionInfo[] squadTurnActionInfos;

    public ShieldActivateTurnPhase(Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        super(playerTeamToUnitsMap);
    }

    @Override
    public void processPhase() {
        for(UnitServer[] squad: playerTeamToUnitsMap.values()){
            for (UnitServer unit : squad) {
                // Dead units and other orders are skipped, and the order itself is not cleared
                // here.
                if(unit.getNextAction() == UnitAction.ACTIVATE_SHIELD && unit.getHealth() > 0){
                    if (unit.getNumShields() <= 0) {
                        unit.setLastShieldActivationResult(ActivateShieldResult.NO_SHIELD_ACTIVATION_ATTEMPTED);
                    } else {
                        unit.getCore().numShields--;
                        // The duration is assigned, not added, so activating while still shielded
                        // resets the remaining turns to the full duration and still spends a
                        // shield.
                        unit.getCore().shieldedTurnsRemaining = Constants.SHIELD_DURATION_TURNS;
                        unit.setLastShieldActivationResult(ActivateShieldResult.SHIELD_ACTIVATION_COMPLETE);
                    }
                }
            }
        }
    }
}

package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.UnitServer;

import java.util.Map;

/**
 * Counts every unit's remaining shielded turns down by one per call, for living and dead units
 * alike.
 */
public class ShieldExpireTurnPhase extends TurnPhase{
    SquadTurnActionInfo[] squadTurnActionInfos;

    public ShieldExpireTurnPhase(Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        super(playerTeamToUnitsMap);
    }

    @Override
    public void processPhase() {
        for (UnitServer[] squad : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : squad) {
                // Units already at zero are left alone, so the count never goes below zero here; a
                // count of 2 reaches 0 after two calls.
                if (unit.getShieldedTurnsRemaining() > 0)
                    unit.getCore().shieldedTurnsRemaining--;
            }
        }
    }
}

/*
 * Base for turn phases that act on the shared team-to-units map; each subclass does its work in
 * processPhase.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.utils.PointUtils;

import java.util.Map;

public abstract class TurnPhase {
    Map<Team, UnitServer[]> playerTeamToUnitsMap;

    public TurnPhase(Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        this.playerTeamToUnitsMap = playerTeamToUnitsMap;
    }

    public abstract void processPhase();

    /**
     * A move is valid within Chebyshev distance 1, a shot within the weapon's range, and any other
     * action is rejected. For example, (3,3) to (5,4) has distance 2, so the move fails while a
     * range-2 shot passes.
     */
    protected boolean validateActionTarget(UnitServer playerUnit, WorldServer world) {
        switch (playerUnit.getNextAction()) {
            case MOVE:
                return PointUtils.chebyshevDistance(playerUnit.getPosition(), playerUnit.getNextActionTarget()) <= 1;
            case SHOOT:
                return PointUtils.chebyshevDistance(playerUnit.getPosition(), playerUnit.getNextActionTarget()) <= playerUnit.getCurrentWeapon().getRange();
        }
        return false;
    }
}

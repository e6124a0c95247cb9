/*
 * Resolves pick-up orders for one turn. Live units ordered to PICK_UP that stand on a pickup not
 * yet taken are matched to it. Each match then applies the pickup's effect to the unit and scores
 * PICK_UP_OBTAINED for its team. All matching finishes before any effect is applied, so every
 * match reads the same pickedUp state taken at the start of the phase.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.controllers.PickupController;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.game.engine.Point;

import java.util.HashMap;
import java.util.Map;

public class PickupTurnPhase extends TurnPhase {

    PickupController pickupController;

    public PickupTurnPhase(Map<Team, UnitServer[]> playerTeamToUnitsMap, PickupController pickupController) {
        super(playerTeamToUnitsMap);
        this.pickupController = pickupController;
    }

    @Override
    public void processPhase() {
        Map<UnitServer, PickupServer> pickupTargets = findPickupTargets();
        applyPickupEffects(pickupTargets);
    }

    private void applyPickupEffects(Map<UnitServer, PickupServer> pickupTargets) {
        // One score event per matched unit; HashMap iteration leaves the order of effects
        // unspecified.
        for (UnitServer unit : pickupTargets.keySet()) {
            pickupTargets.get(unit).doPickup(unit);
            CyberTeamZero.score(unit.getTeam(), 
                new CTZScoreEvent(CTZScoreEventType.PICK_UP_OBTAINED));
        }
    }

    private Map<UnitServer, PickupServer> findPickupTargets() {
        Map<UnitServer, PickupServer> pickupTargets = new HashMap<>();
        Map<Point, PickupServer> pickupPositionToPickupMap = getPickupPositions();
        for (UnitServer[] squad : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : squad) {
                // Dead units and other orders are skipped. The PICK_UP order is cleared whether or
                // not a pickup was found, and a miss is reported as NO_PICK_UP_ATTEMPTED.
                if (unit.getNextAction() == UnitAction.PICK_UP && unit.getHealth() > 0) {
                    if (pickupPositionToPickupMap.containsKey(unit.getPosition())) {
                        unit.setLastPickupResult(PickupResult.PICK_UP_COMPLETE);
                        pickupTargets.put(unit, pickupPositionToPickupMap.get(unit.getPosition()));
                    } else {
                        unit.setLastPickupResult(PickupResult.NO_PICK_UP_ATTEMPTED);
                    }
                    unit.clearNextAction();
                }
            }
        }
        return pickupTargets;
    }

    private Map<Point, PickupServer> getPickupPositions() {
        // Keys untaken pickups by position; if two share a square, the later one from getEntities
        // overwrites the earlier.
        Map<Point, PickupServer> pickupPositionToPickupMap = new HashMap<>();
        for (PickupServer pickup : pickupController.getEntities()) {
            if (!pickup.getCore().pickedUp) {
                pickupPositionToPickupMap.put(pickup.getPosition(), pickup);
            }
        }
        return pickupPositionToPickupMap;
    }

}

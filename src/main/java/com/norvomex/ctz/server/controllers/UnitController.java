/*
 * Holds the units of the AMBER and BLUE squads and resolves a turn from the players' squad
 * actions. Units sit in a fixed-size array per team, each at the index of its call sign's ordinal.
 * applyPlayerTurn builds a fresh list of phases each turn and runs them in order: extraction,
 * pickup, shield activation, shooting, movement, shield expiry, then respawn. The phases share
 * this controller's unit map, world, pickup controller and respawn flags. ControlPointController
 * sets the respawn flags from mainframe ownership.
 */
package com.norvomex.ctz.server.controllers;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.turnphases.MovementTurnPhase;
import com.norvomex.ctz.server.turnphases.PickupTurnPhase;
import com.norvomex.ctz.server.turnphases.RespawnTurnPhase;
import com.norvomex.ctz.server.turnphases.ShieldActivateTurnPhase;
import com.norvomex.ctz.server.turnphases.ShieldExpireTurnPhase;
import com.norvomex.ctz.server.turnphases.ShootingTurnPhase;
import com.norvomex.ctz.server.turnphases.TurnInfoExtractionTurnPhase;
import com.norvomex.ctz.server.turnphases.TurnPhase;
import com.norvomex.ctz.server.views.awt.UnitAwtView;
import com.norvomex.ctz.server.views.console.UnitConsoleView;
import com.norvomex.game.engine.drawing2.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UnitController {
    /**
     * Only AMBER and BLUE have keys, so lookups for any other team return null.
     */
    Map<Team, UnitServer[]> playerTeamToUnitsMap = new HashMap<>();
    WorldServer world;
    PickupController pickupController;
    private List<View<UnitServer, ?>> views = new LinkedList<>();
    /**
     * Both teams start unable to respawn until setTeamCanRespawn changes their flag.
     */
    private HashMap<Team, Boolean> canTeamRespawn = new HashMap<>();

    public UnitController(WorldServer world, PickupController pickupController) {
        this.playerTeamToUnitsMap.put(Team.AMBER, new UnitServer[Constants.NUM_UNITS_PER_SQUAD]);
        this.playerTeamToUnitsMap.put(Team.BLUE, new UnitServer[Constants.NUM_UNITS_PER_SQUAD]);
        canTeamRespawn.put(Team.AMBER, false);
        canTeamRespawn.put(Team.BLUE, false);
        this.pickupController = pickupController;
        this.world = world;
    }

    /**
     * The unit's team must be AMBER or BLUE, or the map lookup yields null and the store throws; a
     * call sign ordinal of NUM_UNITS_PER_SQUAD or more overflows the array. A second unit with the
     * same team and call sign replaces the first.
     */
    public void addEntity(UnitServer entity, boolean createAwtView) {
        // set the unit in its correct place in the team to units map
        playerTeamToUnitsMap.get(entity.getTeam())[entity.getCallSign().ordinal()] = entity;

        if (createAwtView) {
            views.add(new UnitAwtView(entity));
        }

        // A console view is always added, while the AWT view is optional.
        views.add(new UnitConsoleView(entity));
    }

    public UnitServer[] getEntities() {
        // Slots that were never filled stay null and are copied as nulls; the order of teams
        // follows HashMap iteration.
        List<UnitServer> allUnits = new ArrayList<>();

        for (UnitServer[] units : playerTeamToUnitsMap.values()) {
            allUnits.addAll(Arrays.asList(units));
        }

        return allUnits.toArray(new UnitServer[0]);
    }

    /**
     * The phase order is the order in which phases resolve, and each phase sees the unit state
     * left by the ones before it.
     */
    public void applyPlayerTurn(SquadTurnActionInfo... playerMoves) {
        List<TurnPhase> turnPhases = new LinkedList<>();

        // Extraction Phase
        turnPhases.add(new TurnInfoExtractionTurnPhase(playerTeamToUnitsMap, playerMoves));

        // Pickup Phase
        turnPhases.add(new PickupTurnPhase(playerTeamToUnitsMap, pickupController));

        // Shield Activate Phase
        turnPhases.add(new ShieldActivateTurnPhase(playerTeamToUnitsMap));

        // Shooting Phase
        turnPhases.add(new ShootingTurnPhase(world, playerTeamToUnitsMap));

        // Movement Phase
        turnPhases.add(new MovementTurnPhase(world, playerTeamToUnitsMap));

        // Shield Expire Phase
        turnPhases.add(new ShieldExpireTurnPhase(playerTeamToUnitsMap));

        // Respawn Phase
        turnPhases.add(new RespawnTurnPhase(world, canTeamRespawn, playerTeamToUnitsMap));

        // Apply main phases in order
        applyTurnPhases(turnPhases);
    }

    /**
     * Phases run one after another on this thread, and a phase that throws stops the phases after
     * it.
     */
    private void applyTurnPhases(List<TurnPhase> turnPhases) {
        for (int i = 0; i < turnPhases.size(); i++) {
            turnPhases.get(i).processPhase();
        }
    }

    public UnitServer[] getTeamUnits(Team team) {
        // Returns the team's live array, so writes to it change the controller's units; it is null
        // for a team other than AMBER or BLUE.
        return playerTeamToUnitsMap.get(team);
    }

    public boolean canTeamRespawn(Team team) {
        // A team with no flag, such as NONE, gives null here, and unboxing that throws a
        // NullPointerException.
        return canTeamRespawn.get(team);
    }

    public void setTeamCanRespawn(Team team, boolean canRespawn) {
        canTeamRespawn.put(team, canRespawn);
    }
}

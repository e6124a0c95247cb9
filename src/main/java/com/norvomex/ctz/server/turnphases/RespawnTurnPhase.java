/*
 * Brings dead units back after a delay. Each call starts a countdown for newly dead units and
 * ticks existing ones. Units whose countdown has reached zero are respawned at a free square at or
 * beside their team's spawn points, with default health, shields cleared and an explosion effect
 * spawned. Countdowns live in a static map keyed by unit and shared by all instances.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.views.awt.effects.ExplosionEffect;
import com.norvomex.game.engine.Point;
import com.norvomex.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RespawnTurnPhase extends TurnPhase {

    private static final int RESPAWN_TIMER = 1;

    /**
     * An entry exists from the first call that sees the unit dead until it respawns successfully.
     */
    private static Map<UnitServer, Integer> respawnTimer = new HashMap<>();

    WorldServer world;
    HashMap<Team, Boolean> canTeamRespawn;

    public RespawnTurnPhase(WorldServer world, HashMap<Team, Boolean> canTeamRespawn, Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        super(playerTeamToUnitsMap);
        this.world = world;
        this.canTeamRespawn = canTeamRespawn;
    }

    @Override
    public void processPhase() {
        for (UnitServer[] squad : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : squad) {
                // With RESPAWN_TIMER at 1, a unit first seen dead gets 1 here and drops to 0 in
                // the loop below during the same call, so it respawns on the next call.
                if (unit.getHealth() <= 0 && !respawnTimer.containsKey(unit)) {
                    respawnTimer.put(unit, RESPAWN_TIMER);
                }
            }
        }
        List<UnitServer> spawningUnits = new ArrayList<>();
        for (UnitServer deadUnit : respawnTimer.keySet()) {
            // Units are collected and respawned after this loop because respawnUnit removes map
            // entries, which must not happen while iterating the key set.
            if (respawnTimer.get(deadUnit) == 0) {
                spawningUnits.add(deadUnit);
            } else {
                respawnTimer.put(deadUnit, respawnTimer.get(deadUnit) - 1);
            }
        }

        for (UnitServer spawningUnit : spawningUnits) {
            respawnUnit(spawningUnit);
        }
    }

    private void respawnUnit(UnitServer unit) {
        // A team marked false keeps its dead units waiting at zero. A team missing from the map
        // makes the unboxing throw NullPointerException.
        if (!canTeamRespawn.get(unit.getTeam())) {
            return;
        }
        Point spawn = findSpawnPoint(unit);
        // On failure the unit stays dead with its countdown at zero and is retried on every later
        // call.
        if (spawn == null) {
            Log.logErr("Could not respawn " + unit.toString() + ". Check the map design to make sure that spawn points have at least one adjacent floor tile!");
            return;
        }
        unit.setPosition(spawn);
        unit.getCore().health = Constants.DEFAULT_UNIT_HEALTH;
        unit.getCore().shieldedTurnsRemaining = 0;
        respawnTimer.remove(unit);
        CyberTeamZero.spawnEffect(new ExplosionEffect(
                unit.getTeam() == Team.AMBER ? ExplosionEffect.ExplosionType.AMBER_HIT : ExplosionEffect.ExplosionType.BLUE_HIT,
                spawn,
                true));
    }

    private Point findSpawnPoint(UnitServer unit) {
        // Starts at the spawn point indexed by the call sign's ordinal and moves to the next index
        // on each try. For example, ordinal 2 tries indices 2, 3, 0, 1, 2, 3, 0, 1.
        int unitIndex = unit.getCallSign().ordinal();
        int numTries = 0;
        Point freePoint;
        do {
            freePoint = world.getSpawnPoint(unit.getTeam(), unitIndex);
            Point spawnPoint = freePoint;
            for (Direction direction : Direction.values()) {
                freePoint = direction.movePoint(spawnPoint);
                // The first four tries take the spawn point itself (NOWHERE is the first Direction).
                // Later tries go on to its neighbours while the candidate is occupied.
                if (numTries >= 4 && isPointOccupied(freePoint)) {
                    continue;
                }
                break;
            }
            unitIndex = (unitIndex + 1) % 4;
            numTries++;
        } while (numTries < 8 && isPointOccupied(freePoint));
        return isPointOccupied(freePoint) ? null : freePoint;
    }

    /**
     * Only live units occupy a square, so a dead unit's position can be reused.
     */
    private boolean isPointOccupied(Point point) {
        for (UnitServer[] units : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : units) {
                if (unit.getPosition().equals(point) && unit.getHealth() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

}

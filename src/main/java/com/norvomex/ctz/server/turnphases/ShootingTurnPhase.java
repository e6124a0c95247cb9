/*
 * Resolves one turn of shooting over the shared team-to-units map in three passes. It clears
 * last-turn damage and shooters, collects each valid shot with the enemy units it would affect,
 * counts how many shooters affect each target, and then applies every shot with those counts. All
 * targets are found before any effect is applied, so a unit hit this turn still fires. Each unit's
 * last shot result records which branch it took.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.weapons.GunCore;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.weapons.GunServer;
import com.norvomex.logging.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShootingTurnPhase extends TurnPhase {

    /**
     * World used for the range check and passed, as its core, to the weapon's target search.
     */
    WorldServer world;

    public ShootingTurnPhase(WorldServer world, Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        super(playerTeamToUnitsMap);
        this.world = world;
    }

    @Override
    public void processPhase() {
        // Runs first so that damage and shooter lists reflect only this turn's shots.
        clearLastTurnDamage();
        Map<UnitServer, List<UnitServer>> shotTargets = findShotTargets();
        Map<UnitServer, Integer> shotDamageMultipliers = calculateShotDamageMultipliers(shotTargets);
        commitShots(shotTargets, shotDamageMultipliers);

    }

    private Map<UnitServer, List<UnitServer>> findShotTargets() {
        Map<UnitServer, List<UnitServer>> shotTargets = new HashMap<>();
        for (UnitServer[] squad : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : squad) {
                // A unit with no SHOOT action, or with SHOOT but no target, counts as not having
                // tried to shoot.
                if (unit.getNextAction() != UnitAction.SHOOT || unit.getNextActionTarget() == null) {
                    //Unit did not attempt to shoot
                    unit.setLastShotResult(ShotResult.NO_SHOT_ATTEMPTED);
                } else if (unit.getShieldedTurnsRemaining() > 0) {
                    // A shielded unit cannot fire; the shield check comes before the range check.
                    Log.logOut("[WARNING] Shielded unit %s.%s tried to shoot.", unit.getTeam(), unit.getCallSign());
                    unit.setLastShotResult(ShotResult.FRIENDLY_UNIT_SHIELDED);
                } else if (validateActionTarget(unit, world)) {
                    GunServer weapon = new GunServer(new GunCore(unit.getCurrentWeapon()));
                    // Only the opposite team's units are searched, so a shot never affects a
                    // teammate.
                    List<UnitServer> targets = weapon.findUnitsAffected(unit,
                            unit.getNextActionTarget(),
                            playerTeamToUnitsMap.get(Team.opposite(unit.getTeam())),
                            world.getCore());

                    // The action is cleared only on this in-range branch; the shielded and invalid
                    // branches leave it set.
                    unit.clearNextAction();

                    // An empty list means nothing was hit even though the target was within range.
                    if (targets.size() == 0) {
                        Log.logOut("[WARNING] Server found no valid target for " + unit + "'s shot. The client may be sending responses too slowly.");
                        unit.setLastShotResult(ShotResult.TARGET_OUT_OF_RANGE);
                    } else {
                        shotTargets.put(unit, targets);
                        unit.setLastShotResult(ShotResult.HIT_ENEMY);
                    }
                } else {
                    Log.logOut("[WARNING] Invalid shot by " + unit.getTeam() + "." + unit.getCallSign() +
                            ": Unit tried to shoot " + unit.getNextActionTarget() +
                            " from " + unit.getPosition() +
                            " with " + unit.getCurrentWeapon());
                    unit.setLastShotResult(ShotResult.SHOT_INVALID);
                }
            }
        }
        return shotTargets;
    }

    private void clearLastTurnDamage() {
        for (UnitServer[] squad : playerTeamToUnitsMap.values()) {
            for (UnitServer unit : squad) {
                unit.clearDamageTakenLastTurn();
                unit.clearLastShooters();
            }
        }
    }

    /**
     * Counts how many shooters affect each target. For example, if A and B both hit C and A also
     * hits D, then C maps to 2 and D maps to 1.
     */
    private Map<UnitServer, Integer> calculateShotDamageMultipliers(Map<UnitServer, List<UnitServer>> shotTargets) {
        Map<UnitServer, Integer> shotDamageMultipliers = new HashMap<>();
        for (UnitServer shooter : shotTargets.keySet()) {
            List<UnitServer> targets = shotTargets.get(shooter);
            for (UnitServer target : targets) {
                // Adds one to the existing count, or starts at 1 when the target is not yet in the
                // map.
                shotDamageMultipliers.put(target, (shotDamageMultipliers.containsKey(target) ? shotDamageMultipliers.get(target) : 0) + 1);
            }
        }
        return shotDamageMultipliers;
    }

    /**
     * Builds a fresh weapon per shooter and hands it the full count map, so each effect can see
     * how many shooters share a target.
     */
    private void commitShots(Map<UnitServer, List<UnitServer>> shotTargets, Map<UnitServer, Integer> shotDamageMultipliers) {
        for (UnitServer shooter : shotTargets.keySet()) {
            List<UnitServer> targets = shotTargets.get(shooter);
            shooter.setLastShotResult(ShotResult.HIT_ENEMY);
            GunServer weapon = new GunServer(new GunCore(shooter.getCurrentWeapon()));
            weapon.applyEffect(shooter, targets, shotDamageMultipliers);
        }
    }
}

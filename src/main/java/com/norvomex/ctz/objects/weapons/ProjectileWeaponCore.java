package com.norvomex.ctz.objects.weapons;

import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.game.engine.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A weapon that shoots a projectile that can be affected by walls and other units.
 */
public abstract class ProjectileWeaponCore implements IWeaponCore {
    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends IUnit> List<T> findUnitsAffected(IUnit shooter, Point shotLandingPoint, T[] enemies, IWorld
            world) {
        // The capacity is set to enemies.length, which is the most units a shot can affect.
        List<T> affectedUnits = new ArrayList<T>(enemies.length);

        // This range check uses the shooter's current weapon type, not getRange() of this object.
        // If the landing point cannot be reached, the list is returned empty.
        if (!world.canShooterShootTarget(shooter.getPosition(), shotLandingPoint, shooter.getCurrentWeapon()
                .getRange())) {
            return affectedUnits;
        }

        for (T enemy : enemies) {
            // Dead units and units with shielded turns left are never affected. An enemy on the
            // landing point itself skips the line-of-sight check, but others need a clear line
            // from the landing point.
            if (enemy.getHealth() > 0 && enemy.getShieldedTurnsRemaining() <= 0) {
                // Check if close enough
                if (PointUtils.chebyshevDistance(enemy.getPosition(), shotLandingPoint) <= getAOERadius()) {
                    // Check if within line of sight
                    if (enemy.getPosition().equals(shotLandingPoint) || world.canShooterShootTarget
                            (shotLandingPoint, enemy.getPosition(), getAOERadius())) {
                        affectedUnits.add(enemy);
                    }
                }
            }
        }

        return affectedUnits;
    }

    /**
     * Checks the shot against the range of the weapon and the world.
     * {@inheritDoc}
     */
    @Override
    public ShotResult checkShot(IUnit shooter, Point targetPosition, IWorld world) {
        // The target must be within range by Chebyshev distance and on a row, column or diagonal.
        // For example, from (0,0), (3,3) is in line at distance 3 but (3,1) is not.
        if(PointUtils.chebyshevDistance(shooter.getPosition(), targetPosition) <= getRange() && PointUtils.isAInlineWithB(
            shooter.getPosition(), targetPosition)) {
            if (!world.canShooterShootTarget(shooter.getPosition(), targetPosition, getRange())) {
                return ShotResult.BLOCKED_BY_WORLD;
            }

            return ShotResult.CAN_HIT_ENEMY;
        }
        return ShotResult.TARGET_OUT_OF_RANGE;
    }

    /**
     * Checks the shot against the range of the weapon, the world and other units.
     * {@inheritDoc}
     */
    @Override
    public ShotResult checkShot(IUnit shooter, IUnit target, IUnit[] enemies, IWorld world) {
        if (target == null) {
            return ShotResult.NO_SHOT_ATTEMPTED;
        }

        if (target.getHealth() <= 0) {
            return ShotResult.ENEMY_ALREADY_DEAD;
        }

        // The order decides which result is reported. A null target comes first, then a dead one,
        // then the shooter's own shield before the target's.
        if (shooter.getShieldedTurnsRemaining() > 0) {
            return ShotResult.FRIENDLY_UNIT_SHIELDED;
        }

        if (target.getShieldedTurnsRemaining() > 0) {
            return ShotResult.ENEMY_UNIT_SHIELDED;
        }

        ShotResult pointCheck = checkShot(shooter, target.getPosition(), world);

        if (pointCheck == ShotResult.CAN_HIT_ENEMY) {
            // A clear line to the point is not enough. The nearest shootable enemy in that
            // direction must be this exact object, since it is compared by reference.
            if (world.getClosestShootableEnemyInDirection(shooter, enemies, Direction.fromTo(shooter.getPosition(),
                    target.getPosition()), getRange()) != target) {
                return ShotResult.BLOCKED_BY_OTHER_ENEMY;
            }

            return ShotResult.CAN_HIT_ENEMY;
        }

        return pointCheck;
    }

    /**
     * @return The radius in tiles of the landing of the shot within which enemies will be damaged
     */
    protected abstract int getAOERadius();
}

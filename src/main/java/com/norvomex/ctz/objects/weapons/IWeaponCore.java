package com.norvomex.ctz.objects.weapons;

import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.game.engine.Point;

import java.util.List;

/**
 * A weapon the player can use and gets stored in {@link com.norvomex.ctz.objects.cores.UnitCore}.
 */
public interface IWeaponCore {

    /**
     * Checks whether shooter can shoot target with this weapon, taking into account enemy units and walls.
     *
     * @param shooter The unit that is shooting
     * @param target  The unit that will be shot.
     * @param enemies The enemy units that the shot might hit.
     * @param world   The world the shooter and target are in.
     * @return The result of the check.
     */
    ShotResult checkShot(IUnit shooter, IUnit target, IUnit[] enemies, IWorld world);

    /**
     * Checks whether shooter can shoot a particular point on the map, taking into account walls.
     *
     * @param shooter        The unit that is shooting
     * @param targetPosition The position we're shooting at.
     * @param world          The world the shooter is in.
     * @return The result of the shot.
     */
    ShotResult checkShot(IUnit shooter, Point targetPosition, IWorld world);

    /**
     * Returns the enemies under the AoE effect of a shot at point shotLandingPoint.
     *
     * @param shooter         The unit that is shooting
     * @param shotLandingPoint The point on the map the shot landed at.
     * @param enemies         The enemy units that the shot might hit.
     * @param world           The world the shooter and shotLandingPoint are in.
     * @param <T>             The specific type of Unit we're getting
     * @return The enemies close enough to be damaged by the shot. Disregard the impact other enemy units might have
     * if they're between shotLandingPoint and an enemy unit in range, but are not in the enemies array. We assume they
     * will have taken their AoE damage. It's a pretty safe bet.
     */
    <T extends IUnit> List<T> findUnitsAffected(IUnit shooter, Point shotLandingPoint, T[] enemies, IWorld world);

    /**
     * @return The weapon type this weapon is based on.
     */
    WeaponType getWeaponType();

    /**
     * @return The range of the weapon in tiles.
     */
    int getRange();
}

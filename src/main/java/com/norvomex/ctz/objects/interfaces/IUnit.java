package com.norvomex.ctz.objects.interfaces;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.game.engine.Point;

/**
 * An interface for accessing the state of a unit.
 */
public interface IUnit {

    /**
     * Getter method for the Unit's position.
     *
     * @return The position of the unit's location.
     */
    Point getPosition();

    /**
     * Getter method for the Unit's current health.
     *
     * @return The current health of the unit.
     */
    int getHealth();

    /**
     * Getter method for the Unit's call sign.
     *
     * @return The call sign of the unit.
     */
    UnitCallSign getCallSign();

    /**
     * Getter method for the Unit's team.
     *
     * @return The team this unit is on.
     */
    Team getTeam();

    /**
     * Getter method for the unit's current weapon.
     *
     * @return The weapon type currently equipped on this unit.
     */
    WeaponType getCurrentWeapon();

    /**
     * Getter method for the number of shielded turns this unit has left until they can be targeted again.
     *
     * @return The number of turns this unit still can not be targeted.
     */
    int getShieldedTurnsRemaining();

    /**
     * Getter method for the number of shields this Unit has.
     *
     * @return the number of shields this unit has.
     */
    int getNumShields();
}

/*
 * Exposes one unit's state read-only by forwarding each IUnit getter to the wrapped UnitCore, so
 * every call reflects the core's current values; subclasses such as FriendlyUnit reuse these
 * getters in their checks and write their queued actions into the same core.
 */
package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.game.SidedModel;
import com.norvomex.game.engine.Point;

/**
 * Client-side unit that reads its state from the wrapped UnitCore. EnemyUnit and FriendlyUnit
 * build on it.
 */
public class UnitClient extends SidedModel<UnitCore> implements IUnit {

    public UnitClient(UnitCore unitCore) {
        super(unitCore);
    }

    @Override
    public Point getPosition() {
        return new Point(core.getPosition()); // defensive copy
    }

    @Override
    public int getHealth() {
        // Health at or below 0 means the unit is dead; FriendlyUnit's checks and PlayerAI both
        // skip such units.
        return core.health;
    }

    @Override
    public UnitCallSign getCallSign() {
        return core.callSign;
    }

    @Override
    public Team getTeam() {
        return core.team;
    }

    @Override
    public WeaponType getCurrentWeapon() {
        return core.weaponType;
    }

    @Override
    public int getShieldedTurnsRemaining() {
        return core.shieldedTurnsRemaining;
    }

    @Override
    public int getNumShields() {
        return core.numShields;
    }
}

/*
 * Mutable per-unit state for one team member: health, weapon, shield counters, the queued action
 * and its target, and the result of each kind of action from the last turn. A new unit starts at
 * default health with a mini blaster at the origin, and every last-result field starts at its
 * not-attempted value. Identity rests on team and call sign, not on position or health.
 */
package com.norvomex.ctz.objects.cores;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.game.engine.Entity;
import com.norvomex.game.engine.Point;

import java.util.ArrayList;
import java.util.List;

public class UnitCore extends Entity {
    public Team team;
    public UnitCallSign callSign;
    public int health;
    public WeaponType weaponType;
    /**
     * The queued action and its target are marked transient, so serializers that honour the
     * keyword leave them out.
     */
    public transient UnitAction nextAction;
    public transient Point nextActionTarget;
    public MoveResult lastMoveResult;
    public ShotResult lastShotResult;
    public PickupResult lastPickupResult;
    public ActivateShieldResult lastShieldActivationResult;
    public List<UnitCallSign> lastShooters;
    public int damageTakenLastTurn;
    public int shieldedTurnsRemaining;
    public int numShields;

    public UnitCore() {
        health = Constants.DEFAULT_UNIT_HEALTH;
        weaponType = WeaponType.MINI_BLASTER;
        lastShooters = new ArrayList<>();
        lastMoveResult = MoveResult.NO_MOVE_ATTEMPTED;
        lastShotResult = ShotResult.NO_SHOT_ATTEMPTED;
        lastPickupResult = PickupResult.NO_PICK_UP_ATTEMPTED;
        lastShieldActivationResult = ActivateShieldResult.NO_SHIELD_ACTIVATION_ATTEMPTED;
        nextAction = null;
        nextActionTarget = null;
        damageTakenLastTurn = 0;
        shieldedTurnsRemaining = 0;  // remaining turns the unit is shielded for
        numShields = 0;              // remaining shields the unit has
        setPosition(Point.origin());
    }

    public UnitCore(Team team, UnitCallSign callSign) {
        this();
        this.team = team;
        this.callSign = callSign;
    }

    /**
     * Dead means health equal to zero exactly.
     */
    @Override
    public boolean isDead() {
        return health == 0;
    }

    /**
     * hashCode and equals use only team and call sign, so both must be set; the no-argument
     * constructor leaves them null, and hashCode would then throw.
     */
    @Override
    public int hashCode() {
        int result = team.hashCode();
        result = 31 * result + callSign.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnitCore unitCore = (UnitCore) o;

        return team == unitCore.team && callSign == unitCore.callSign;
    }
}

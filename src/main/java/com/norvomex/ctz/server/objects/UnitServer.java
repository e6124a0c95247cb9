/*
 * Server-side view of a UnitCore that holds the pending action and its target, the results of the
 * last turn, health and damage. Almost all state lives in the core; only the view rotation is
 * stored here. setNextAction must be called before setNextActionDirection, because the target
 * range depends on the current action. damage clamps health at zero and drops pending actions when
 * the unit goes down, unless the unit is shooting.
 */
package com.norvomex.ctz.server.objects;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.game.SidedServerModel;
import com.norvomex.game.engine.Point;

public class UnitServer extends SidedServerModel<UnitCore> implements IUnit {

	double overrideRotation;

	/**
	 * Radians from atan2, in (-π, π]; stored here and not in the core.
	 */
	private double v_rotation;

	public UnitServer(UnitCore unitCore) {
		super(unitCore);
	}

	public UnitAction getNextAction() {
		return core.nextAction;
	}

	public void setNextAction(UnitAction nextAction) {
		core.nextAction = nextAction;
	}

	public Point getNextActionTarget() {
		return core.nextActionTarget;
	}

	public void setNextActionTarget(Point nextActionTarget) {
		core.nextActionTarget = nextActionTarget;
	}

	public double getViewRotation() {
		return v_rotation;
	}

	public void setLookTile(Point target) {
		// atan2(dy, dx): a target one tile along +x gives 0, and one tile along +y gives π/2.
		v_rotation = Math.atan2((target.getY() - getPosition().getY()),
				(target.getX() - getPosition().getX()));
	}

	@Override
	public String toString() {
		return getCallSign().name();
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

	@Override
	public UnitCallSign getCallSign() {
		return core.callSign;
	}

	public MoveResult getLastMoveResult() {
		return core.lastMoveResult;
	}

	public void setLastMoveResult(MoveResult lastMoveResult) {
		core.lastMoveResult = lastMoveResult;
	}

	@Override
	public Point getPosition() {
		return new Point(core.getPosition()); // defensive copy
	}

	public void setPosition(Point position) {
		core.setPosition(position);
	}

	@Override
	public int getHealth() {
		return core.health;
	}

	public void damage(int damage) {
		// Damage is clamped to the remaining health, e.g. health 3 and damage 5 give health 0, and
		// only 3 is recorded as taken.
		damage = Math.min(damage, core.health);
		core.health -= damage;
		// This accumulates across calls until clearDamageTakenLastTurn resets it.
		addDamageTakenLastTurn(damage);
		if (core.health <= 0) {
			core.health = 0;
			// if not shooting, cancel all pending actions as unit is down.
			if (getNextAction() != UnitAction.SHOOT) { 
				setNextAction(null);
				setNextActionTarget(null);
			}
		}
	}

	public void addLastShooter(UnitCallSign lastShooter) {
		// Shooters accumulate until clearLastShooters empties the collection.
		core.lastShooters.add(lastShooter);
	}

	private void addDamageTakenLastTurn(int damage) {
		core.damageTakenLastTurn += damage;
	}

	/*
	 * Equality and hashing are delegated to the core, so wrappers of equal cores are equal.
	 */

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitServer && core.equals(((UnitServer) obj).core);
	}

	@Override
	public int hashCode() {
		return core.hashCode();
	}

	public ShotResult getLastShotResult() {
		return core.lastShotResult;
	}

	public void setLastShotResult(ShotResult lastShotResult) {
		core.lastShotResult = lastShotResult;
	}

	public void setLastShieldActivationResult(ActivateShieldResult lastShieldActivationResult) {
		core.lastShieldActivationResult = lastShieldActivationResult;
	}

	public void clearLastShooters() {
		core.lastShooters.clear();
	}

	public void clearDamageTakenLastTurn() {
		core.damageTakenLastTurn = 0;
	}

	public void clearNextAction() {
		setNextAction(null);
		setNextActionTarget(null);
	}

	public void rotateTowards(Point target) {
		// Looking at the unit's own tile would give atan2(0, 0) = 0, so the previous rotation is
		// kept instead.
		if (target.equals(getPosition())) {
			return;
		}
		setLookTile(target);
	}

	public void setNextActionDirection(Direction actionDirection) {
		// This clears only the target; the pending action stays set.
		if (actionDirection == null || actionDirection == Direction.NOWHERE) {
			setNextActionTarget(null);
			return;
		}
		// Actions other than MOVE and SHOOT keep range 0, so the target becomes the unit's own
		// position.
		int range = 0;
		if (getNextAction() == UnitAction.MOVE) {
			range = 1;
		} else if (getNextAction() == UnitAction.SHOOT) {
			range = getCurrentWeapon().getRange();
		}
		// For example, SHOOT with range 3 from (2,2) and a delta of (1,0) targets (5,2).
		setNextActionTarget(getPosition()
				.add(actionDirection.getDelta().scale(range)));
	}

	public void setLastPickupResult(PickupResult result) {
		core.lastPickupResult = result;
	}
}

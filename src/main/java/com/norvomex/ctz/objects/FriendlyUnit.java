package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.objects.weapons.GunCore;
import com.norvomex.game.engine.Point;

/**
 * A unit of the player's own squad. The check methods say whether an action would be accepted;
 * the action methods queue this turn's action on the core, which is what gets sent to the
 * server. A unit does one action per turn, so each action replaces the one queued before it.
 */
public class FriendlyUnit extends UnitClient {

    /**
     * The world core, used for the collision and shot checks
     */
    private IWorld worldCore;

    /**
     * The client world, used to find pickups
     */
    private World world;

    /**
     * The enemy squad
     */
    private EnemyUnit[] enemies;

    /**
     * The whole friendly squad, this unit included. Set by name through reflection once every
     * unit of the squad exists, so do not rename it.
     */
    private FriendlyUnit[] friendlies;

    /**
     * friendlies is left unset here and filled in later, so checkMove must not run before the
     * whole squad exists.
     */
    public FriendlyUnit(UnitCore unitCore, IWorld worldCore, World world, EnemyUnit[] enemies) {
        super(unitCore);
        this.worldCore = worldCore;
        this.world = world;
        this.enemies = enemies;
    }

    // <editor-fold desc="Checks">

    /**
     * Checks whether this unit can move one tile in the given direction. Only living units on the
     * target tile block it; a unit that is leaving that tile this turn still counts as blocking.
     *
     * @param direction The direction to move in.
     * @return MOVE_VALID if the move can be made, otherwise the reason it can not.
     */
    public MoveResult checkMove(Direction direction) {
        if (getHealth() <= 0) {
            return MoveResult.UNIT_DEAD;
        }
        if (direction == null || direction == Direction.NOWHERE) {
            return MoveResult.MOVE_INVALID;
        }
        // The same test the server uses: walls block movement, diagonals can not cut between two
        // walls.
        if (!worldCore.canPassFromPointInDirection(getPosition(), direction, true, false)) {
            // Tiles are checked before units, so a move into a wall reports BLOCKED_BY_WORLD
            // whoever stands there.
            return MoveResult.BLOCKED_BY_WORLD;
        }
        Point target = direction.movePoint(getPosition());
        // This unit is in the array but never matches, since direction is not NOWHERE and target
        // differs from its own tile.
        for (FriendlyUnit friendly : friendlies) {
            if (friendly.getHealth() > 0 && friendly.getPosition().equals(target)) {
                return MoveResult.BLOCKED_BY_FRIENDLY;
            }
        }
        // Dead units of either side never block. Friendlies are tested first, so they take
        // precedence.
        for (EnemyUnit enemy : enemies) {
            if (enemy.getHealth() > 0 && enemy.getPosition().equals(target)) {
                return MoveResult.BLOCKED_BY_ENEMY;
            }
        }
        return MoveResult.MOVE_VALID;
    }

    /**
     * Checks whether this unit can shoot the enemy with its current weapon: the enemy must be
     * alive and unshielded, in a straight or diagonal line within range, with no wall and no other
     * enemy in between, and this unit must not be shielded.
     *
     * @param enemy The enemy to shoot, one of the enemy squad given to this unit.
     * @return CAN_HIT_ENEMY if the shot can be made, otherwise the reason it can not.
     */
    public ShotResult checkShotAgainstEnemy(EnemyUnit enemy) {
        if (getHealth() <= 0) {
            return ShotResult.UNIT_DEAD;
        }
        // A fresh GunCore is made from the current weapon on every call, so a weapon change is
        // seen at once.
        return new GunCore(getCurrentWeapon()).checkShot(this, enemy, enemies, worldCore);
    }

    /**
     * Checks whether there is a pickup on this unit's tile.
     *
     * @return PICK_UP_VALID if there is one, otherwise NOTHING_TO_PICK_UP.
     */
    public PickupResult checkPickupResult() {
        if (getHealth() <= 0) {
            return PickupResult.UNIT_DEAD;
        }
        return world.getPickupAtPosition(getPosition()) != null ?
                PickupResult.PICK_UP_VALID : PickupResult.NOTHING_TO_PICK_UP;
    }

    /**
     * Checks whether this unit has a shield to activate.
     *
     * @return SHIELD_ACTIVATION_VALID if it has one, otherwise NO_SHIELDS_AVAILABLE.
     */
    public ActivateShieldResult checkShieldActivation() {
        if (getHealth() <= 0) {
            return ActivateShieldResult.UNIT_DEAD;
        }
        return getNumShields() > 0 ?
                ActivateShieldResult.SHIELD_ACTIVATION_VALID : ActivateShieldResult.NO_SHIELDS_AVAILABLE;
    }

    // </editor-fold>

    // <editor-fold desc="Actions">

    /**
     * Moves this unit to a tile next to it (diagonals included) this turn. Use checkMove first; the
     * server cancels a move onto a tile that is blocked or claimed by another unit.
     *
     * @param target The adjacent tile to move to.
     */
    public void move(Point target) {
        // Nothing here checks that target is adjacent or free; only checkMove does that.
        setNextAction(UnitAction.MOVE, target);
    }

    /**
     * Shoots at the enemy's tile this turn. Use checkShotAgainstEnemy first.
     *
     * @param enemy The enemy to shoot.
     */
    public void shootAt(EnemyUnit enemy) {
        // The target is the enemy's position at queue time, not the unit itself.
        setNextAction(UnitAction.SHOOT, enemy.getPosition());
    }

    /**
     * Picks up the item on this unit's tile this turn. Use checkPickupResult first.
     */
    public void pickupItemAtPosition() {
        setNextAction(UnitAction.PICK_UP, getPosition());
    }

    /**
     * Uses one of this unit's shields this turn. It keeps shots off the unit for five turns, this
     * one included, and the unit can not shoot meanwhile. Use checkShieldActivation first.
     */
    public void activateShield() {
        setNextAction(UnitAction.ACTIVATE_SHIELD, getPosition());
    }

    /**
     * Clears the queued action, so this unit does nothing this turn.
     */
    public void standby() {
        // Both fields become null, the same state as no action queued.
        setNextAction(null, null);
    }

    private void setNextAction(UnitAction action, Point target) {
        // Action and target are written as a pair, so each call overwrites both fields of the
        // previous action.
        core.nextAction = action;
        core.nextActionTarget = target;
    }

    // </editor-fold>
}

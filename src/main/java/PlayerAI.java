import com.norvomex.ctz.objects.ControlPoint;
import com.norvomex.ctz.objects.EnemyUnit;
import com.norvomex.ctz.objects.FriendlyUnit;
import com.norvomex.ctz.objects.World;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.game.engine.Point;

import java.util.HashSet;
import java.util.Set;

/**
 * Your bot. The client creates it once with the no-argument constructor and calls doMove every
 * turn. Do not rename this class, move it into a package or change the signature of doMove.
 *
 * This example gives each living unit one action: shoot an enemy it can hit, else pick up what it
 * stands on, else step toward the nearest control point its team does not hold.
 */
public class PlayerAI {

    /**
     * Holds no fields, so each turn's decisions come only from the arguments of that doMove call.
     */
    public PlayerAI() {
    }

    /**
     * Queues this turn's action for each of your units. A unit given no action stands by.
     *
     * @param world         The world: tiles, control points, pickups and path finding.
     * @param enemyUnits    The enemy squad.
     * @param friendlyUnits Your squad; call their action methods to give orders.
     */
    public void doMove(World world, EnemyUnit[] enemyUnits, FriendlyUnit[] friendlyUnits) {
        // The server cancels both moves when two units step onto the same tile, so each tile is
        // claimed by one unit only.
        Set<Point> claimedTiles = new HashSet<>();
        // Units act in array order, so when two units want the same tile the earlier unit claims
        // it and the later one stands by.
        for (FriendlyUnit unit : friendlyUnits) {
            // Dead units are skipped entirely and are not even given standby.
            if (unit.getHealth() <= 0) {
                continue;
            }
            // Shooting comes before picking up, and picking up comes before moving. A unit that
            // can shoot never moves that turn.
            EnemyUnit target = findShootableEnemy(unit, enemyUnits);
            if (target != null) {
                unit.shootAt(target);
            } else if (unit.checkPickupResult() == PickupResult.PICK_UP_VALID) {
                unit.pickupItemAtPosition();
            } else {
                moveTowardNearestUnheldControlPoint(world, unit, claimedTiles);
            }
        }
    }

    /**
     * Returns the first enemy the unit can hit this turn, or null if there is none.
     */
    private EnemyUnit findShootableEnemy(FriendlyUnit unit, EnemyUnit[] enemyUnits) {
        // The first hittable enemy in array order wins, not the nearest or the weakest.
        for (EnemyUnit enemy : enemyUnits) {
            if (unit.checkShotAgainstEnemy(enemy) == ShotResult.CAN_HIT_ENEMY) {
                return enemy;
            }
        }
        return null;
    }

    /**
     * Takes one step along the shortest path to the nearest control point that the unit's team
     * does not hold. Stands by when there is none, when it is already there or when the step is
     * blocked or claimed by another unit.
     */
    private void moveTowardNearestUnheldControlPoint(World world, FriendlyUnit unit, Set<Point> claimedTiles) {
        Point position = unit.getPosition();
        ControlPoint nearest = null;
        // Starting at MAX_VALUE lets any reachable control point replace the empty choice.
        int nearestDistance = Integer.MAX_VALUE;
        for (ControlPoint controlPoint : world.getControlPoints()) {
            if (controlPoint.getControllingTeam() == unit.getTeam()) {
                continue;
            }
            // getPathLength gives 0 when there is no path, so unreachable points are skipped.
            int distance = world.getPathLength(position, controlPoint.getPosition());
            // A point on the unit's own tile has distance 0 and still counts, and it beats every
            // other point. The strict < keeps the earlier control point on a tie.
            if ((distance > 0 || position.equals(controlPoint.getPosition())) && distance < nearestDistance) {
                nearest = controlPoint;
                nearestDistance = distance;
            }
        }

        if (nearest == null) {
            unit.standby();
            return;
        }

        Direction direction = world.getNextDirectionInPath(position, nearest.getPosition());
        // The tile is claimed only after checkMove passes, because && short-circuits. add returns
        // false when the tile is already claimed, so checking and claiming happen in one step.
        if (unit.checkMove(direction) == MoveResult.MOVE_VALID && claimedTiles.add(direction.movePoint(position))) {
            unit.move(direction.movePoint(position));
        } else {
            unit.standby();
        }
    }
}

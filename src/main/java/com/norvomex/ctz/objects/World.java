package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.game.SidedModel;
import com.norvomex.game.engine.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Client-side view of the game world around an IWorld core. It adds enemies, control points, and
 * lookups for pickups that are not yet taken.
 */
public class World extends SidedModel<IWorld> {
    private EnemyUnit[] enemies;
    private List<ControlPoint> controlPoints;
    private Map<Point, Pickup> pickupPositionsToPickups;
    private Map<PickupType, List<Point>> pickupTypeToPositionsMap;

    public World(IWorld worldCore, EnemyUnit[] enemies) {
        super(worldCore);

        // Stored as given. enemies[0] decides the ordering in the getters below, so the array must
        // hold at least one unit.
        this.enemies = enemies;

        this.controlPoints = new ArrayList<>();
        for (ControlPointCore controlPointCore : worldCore.getControlPointCores()) {
            this.controlPoints.add(new ControlPoint(controlPointCore, enemies));
        }

        this.pickupPositionsToPickups = new HashMap<>();
        this.pickupTypeToPositionsMap = new HashMap<>();

        for (PickupCore pickupCore : worldCore.getPickupCores()) {
            // Pickups already taken are left out of both maps, so every lookup sees only available
            // ones.
            if (!pickupCore.pickedUp) {
                // Keyed by position. A later core at the same position replaces the earlier Pickup
                // here, while the type map keeps both positions.
                this.pickupPositionsToPickups.put(pickupCore.getPosition(), new Pickup(pickupCore));

                if (!this.pickupTypeToPositionsMap.containsKey(pickupCore.type))
                    this.pickupTypeToPositionsMap.put(pickupCore.type, new LinkedList<Point>());

                this.pickupTypeToPositionsMap.get(pickupCore.type).add(pickupCore.getPosition());
            }
        }
    }

    /**
     * Get the world's width in tiles.
     *
     * @return the world's width in tiles.
     */
    public int getWidth() {
        return core.getWidth();
    }

    /**
     * Get the world's height in tiles.
     *
     * @return the world's height in tiles.
     */
    public int getHeight() {
        return core.getHeight();
    }

    /**
     * Get all ControlPoints in the game. If the team is facing the opposite direction
     * then the result is reversed.
     *
     * @return all control points in the game.
     */
    public ControlPoint[] getControlPoints() {
        // Reverses a copy, so the stored list keeps its original order for both teams.
        if (enemies[0].getTeam() == Team.BLUE) {
            List<ControlPoint> copy = new ArrayList<>(this.controlPoints);
            Collections.reverse(copy);
            return copy.toArray(new ControlPoint[0]);
        } else {
            return this.controlPoints.toArray(new ControlPoint[0]);
        }
    }

    /**
     * Returns the Pickups in the world. If the team is facing the opposite direction
     * then the result is reversed.
     *
     * @return Get the pickups in the world.
     */
    public Pickup[] getPickups() {
        if (enemies[0].getTeam() == Team.BLUE) {
            // HashMap iteration order is unspecified, so this is the reverse of that order, not of
            // any spatial order.
            List<Pickup> copy = new ArrayList<>(this.pickupPositionsToPickups.values());
            Collections.reverse(copy);
            return copy.toArray(new Pickup[0]);
        } else {
            return this.pickupPositionsToPickups.values().toArray(new Pickup[0]);
        }
    }

    /**
     * Returns the Pickup at the specified point, or null if one does not exist there.
     *
     * @param position - The point to query.
     * @return the Pickup at the specified point.
     */
    public Pickup getPickupAtPosition(Point position) {
        return this.pickupPositionsToPickups.get(position);
    }

    /**
     * Returns the positions of all pickups of the specified PickupType. If the team is facing
     * the opposite direction then the result is reversed.
     *
     * @param type - The type of pickup to query.
     * @return all positions of that pickup type.
     */
    public Point[] getPositionsOfPickupType(PickupType type) {
        // An unknown type or one with no remaining pickups gives an empty array, never null.
        Point[] positions = this.pickupTypeToPositionsMap.get(type) == null ?
                new Point[0] : this.pickupTypeToPositionsMap.get(type).toArray(new Point[0]);

        if (enemies[0].getTeam() == Team.BLUE) {
            List<Point> copy = new ArrayList<>(Arrays.asList(positions));
            Collections.reverse(copy);
            return copy.toArray(new Point[0]);
        } else {
            return positions;
        }
    }

    /**
     * Returns the TileType at the given point.
     *
     * @param point - The point to query.
     * @return The TileType
     */
    public TileType getTile(Point point) {
        return core.getTile(point);
    }

    /**
     * Checks if the point is within the bounds of the game world.
     *
     * @param point - The point to query.
     * @return True if it is valid, false otherwise.
     */
    public boolean isWithinBounds(Point point) {
        return core.isWithinBounds(point);
    }

    /**
     * Returns true if one can move from one point to its neighbour in the specified direction.
     *
     * @param start     - The start point.
     * @param direction - The direction the unit whishes to move in.
     * @return True if it is valid, false otherwise.
     */
    public boolean canMoveFromPointInDirection(Point start, Direction direction) {
        return core.canPassFromPointInDirection(start, direction, true, false);
    }

    /**
     * Gets the next direction in the path from the start point to the end point.
     *
     * @param start - The start point.
     * @param end   - The end point.
     * @return The direction to move the start point.
     */
    public Direction getNextDirectionInPath(Point start, Point end) {
        return core.getNextDirectionInPath(start, end);
    }

    /**
     * Checks if the shooter can shoot the target.
     *
     * @param shooter   - The shooter.
     * @param target    - The target.
     * @param shotRange - The maximum range the shot can hit.
     * @return true if the shooter can shoot the target.
     */
    public boolean canShooterShootTarget(Point shooter, Point target, int shotRange) {
        return core.canShooterShootTarget(shooter, target, shotRange);
    }

    /**
     * Finds the closest shootable enemy from the FriendlyUnit in the direction passed,
     * within the range of its current weapon.
     *
     * @param friendly  - The unit from which to calculate.
     * @param direction - The direction in which to search.
     * @return the closest shootable enemy or null if no enemy is possible.
     */
    public EnemyUnit getClosestShootableEnemyInDirection(FriendlyUnit friendly, Direction direction) {

        // Returns null before reading the weapon range when there is no direction, the direction
        // is NOWHERE, or the unit is missing or has no health.
        if (direction == null || direction == Direction.NOWHERE || friendly == null || friendly.getHealth() <= 0)
            return null;

        return (EnemyUnit) core.getClosestShootableEnemyInDirection(friendly, this.enemies, direction, friendly.getCurrentWeapon().getRange());
    }

    /**
     * Returns the closest ControlPoint to the point.
     *
     * @param position - The point to query.
     * @return a ControlPoint or null if one doesn't exist.
     */
    public ControlPoint getNearestControlPoint(Point position) {
        // Chebyshev distance is the larger axis difference; (0,0) to (3,1) is 3. Ties keep the
        // first point in getControlPoints order, which depends on the enemy team.
        int minDistance = Integer.MAX_VALUE;
        ControlPoint closest = null;

        for (ControlPoint controlPoint : this.getControlPoints()) {
            int distance = PointUtils.chebyshevDistance(position, controlPoint.getPosition());

            if (distance < minDistance) {
                minDistance = distance;
                closest = controlPoint;
            }
        }

        // Null only when the world has no control points.
        return closest;
    }

    /**
     * Gets the length of path in number of steps from the start point to the end point.
     * If no path is found, 0 is returned.
     *
     * @param start - The start point
     * @param end   - The end point
     * @return the length of the path or 0 if no path is found.
     */
    public int getPathLength(Point start, Point end) {
        // Asks for one direction per step, so the cost grows with path length. A result of 0 means
        // either start equals end or there is no path.
        int length = 0;
        while (!start.equals(end)) {
            Direction nextDir = this.getNextDirectionInPath(start, end);
            if (nextDir == Direction.NOWHERE)
                return 0;

            // Reassigns only the local parameter, so the caller's reference still points to the
            // original start.
            start = nextDir.movePoint(start);

            length++;
        }

        return length;
    }
}

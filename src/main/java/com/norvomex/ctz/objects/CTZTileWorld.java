package com.norvomex.ctz.objects;

import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.Constants;
import com.norvomex.ctz.mapping.NavigationCache;
import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.game.engine.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Tile grid indexed tiles[x][y], with 0 <= x < width and 0 <= y < height.
 */
public class CTZTileWorld implements IWorld {

    // Names given to control points in order of creation
    public static final transient String[] CONTROL_POINT_NAMES = new String[] {
            "Andrew", "Barbara", "Charles", "Donna", "Emily", "Felix", "Garret", "Hannah",
            "Isaac", "Jane", "Kyle", "Liam", "Mary", "Nicholas"};

    /**
     * The search expands in this order, so among equally short routes the earliest-listed
     * direction wins. Reordering changes every route, including compiled caches.
     */
    private static final Direction[] ORDERED_DIRECTIONS = {
            // First, the north south east west dirs
            Direction.NORTH, Direction.WEST, Direction.SOUTH, Direction.EAST,
            // Next, the diagonals
            Direction.NORTH_WEST, Direction.SOUTH_WEST, Direction.SOUTH_EAST, Direction.NORTH_EAST,
    };

    // <editor-fold desc="Fields">

    /**
     * The world's tiles
     */
    public transient TileType[][] tiles;
    /**
     * The width of the world
     */
    public int width;

    /**
     * The height of the world
     */
    public int height;

    /**
     * The control point cores for the world.
     */
    public List<ControlPointCore> controlPointCores;

    /**
     * The pickup cores for the world.
     */
    public List<PickupCore> pickupCores;

    /**
     * The collision cache
     */
    private transient WorldCollisionCache collisionCache;

    /**
     * The locations for each team's spawns.
     */
    private transient Map<Team, Point[]> teamSpawnLocations;

    // </editor-fold>

    // <editor-fold desc="Constructor & Caching">

    /**
     * Creates a blank world
     * @param width The width of the world
     * @param height The height of the world
     */
    public CTZTileWorld(int width, int height) {
        // Set all of the caches and stuff
        tiles = new TileType[width][height];
        controlPointCores = new ArrayList<>();
        pickupCores = new ArrayList<>();
        this.width = width;
        this.height = height;
        teamSpawnLocations = new HashMap<>();
        // Four spawn slots per team, indexed by UnitCallSign ordinal. Only AMBER and BLUE get
        // slots.
        teamSpawnLocations.put(Team.AMBER, new Point[Constants.NUM_UNITS_PER_SQUAD]);
        teamSpawnLocations.put(Team.BLUE, new Point[Constants.NUM_UNITS_PER_SQUAD]);
    }

    /**
     * Sets a collision cache to use for ray-casting.
     * @param collisionCache The cache to use
     */
    public void setCollisionCache(WorldCollisionCache collisionCache) {
        // Passing null makes canPassFromPointInDirection fall back to checking tiles directly.
        this.collisionCache = collisionCache;
    }

    /**
     * Creates a new control point at the specified location.
     * @param position The position to use
     * @param defaultCaptor The team that controls the CP by default (none if no one)
     */
    public void createControlPoint(Point position, Team defaultCaptor) {
        // Names cycle through the list and gain a number after the first pass. The 15th point
        // (size 14) gets cpNum 14/14+1 = 2, making it "Andrew2".
        int cpNum = (controlPointCores.size() / CONTROL_POINT_NAMES.length) + 1;
        ControlPointCore controlPointCore =
                new ControlPointCore(
                        CONTROL_POINT_NAMES[controlPointCores.size() % CONTROL_POINT_NAMES.length] +
                                (cpNum == 1 ? "" : cpNum));
        controlPointCore.setPosition(position);
        controlPointCore.controllingTeam = defaultCaptor;
        // A point counts as a mainframe exactly when it starts out owned by a team.
        controlPointCore.isMainframe = defaultCaptor != Team.NONE;
        controlPointCores.add(controlPointCore);
    }

    /**
     * Creates a new pickup at the specified location.
     * @param position The position to use
     * @param type The type of pickup
     */
    public void createPickup(Point position, PickupType type) {
        PickupCore pickupCore = new PickupCore(type);
        pickupCore.setPosition(position);
        pickupCores.add(pickupCore);
    }

    /**
     * Creates a spawn for the team.
     * @param team The team the spawn belongs to
     * @param position The location of the spawn
     * @param callSign The position of the unit in the spawn
     */
    public void createSpawn(Team team, Point position, UnitCallSign callSign) {
        // The team must be AMBER or BLUE, and the call sign's ordinal must be below 4.
        teamSpawnLocations.get(team)[callSign.ordinal()] = position;
    }

    // </editor-fold>

    // <editor-fold desc="Interface implementation">


    @Override
    public List<ControlPointCore> getControlPointCores() {
        // Returns the live list, so changes made by callers affect the world.
        return controlPointCores;
    }

    @Override
    public List<PickupCore> getPickupCores() {
        // Returns a copy of the list; the PickupCore objects themselves are shared.
        return new ArrayList<>(pickupCores);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isWithinBounds(Point point) {
        return point.getX() >= 0 && point.getY() >= 0 && point.getX() < width && point.getY() < height;
    }

    @Override
    public TileType getTile(Point point) {
        // Check if it's within bounds
        if(!isWithinBounds(point)) {
            // Out-of-bounds points give null rather than throwing.
            return null;
        }
        return tiles[point.getX()][point.getY()];
    }

    @Override
    public boolean canPassFromPointInDirection(Point start, Direction direction, boolean blockMovement,
                                               boolean blockBullets) {
        // Check if it's within bounds
        if(!isWithinBounds(start) || direction == null) {
            return false;
        }

        // Try using the cache
        if(collisionCache != null) {
            // When a cache is set, its answer replaces all of the tile checks below.
            return collisionCache.canPassFromPointInDirectionCached(start, direction, blockMovement, blockBullets);
        }

        // Check the tiles for blocking sides
        TileType startTile = getTile(start);
        if(blockMovement && startTile.doesBlockMovement()) {
            return false;
        }
        if(blockBullets && startTile.doesBlockBullets()) {
            return false;
        }
        // Check the target tile
        Point target = direction.movePoint(start);
        if(!isWithinBounds(target)) {
            return false;
        }
        TileType targetTile = getTile(target);
        if(blockMovement && targetTile.doesBlockMovement()) {
            return false;
        }
        if(blockBullets && targetTile.doesBlockBullets()) {
            return false;
        }

        // Check for diagonal stuff
        Point xComponent = new Point(target.getX(), start.getY());
        Point yComponent = new Point(start.getX(), target.getY());
        TileType xCompTile = getTile(xComponent);
        TileType yCompTile = getTile(yComponent);
        if((xCompTile.doesBlockMovement() && yCompTile.doesBlockMovement()) && blockMovement) {
            return false;
        }
        if((xCompTile.doesBlockBullets() && yCompTile.doesBlockBullets()) && blockBullets) {
            return false;
        }

        return true;
    }

    @Override
    public int rayCastDistance(Point source, Direction direction, boolean blockMovement, boolean blockBullets,
                               int maxDistance) {
        // NOWHERE or a non-positive limit yields 0 without stepping.
        if(direction == Direction.NOWHERE || maxDistance <= 0) {
            return 0;
        }
        int distance = 0;
        Point current = new Point(source);
        // Counts the steps taken before the first blocked step or the limit. With a wall 3 tiles
        // away and a limit of 10, it returns 2.
        while(distance < maxDistance && canPassFromPointInDirection(current, direction, blockMovement, blockBullets)) {
            distance++;
            current = direction.movePoint(current);
        }
        return distance;
    }

    @Override
    public boolean canShooterShootTarget(Point shooterPos, Point targetPos, int shotRange) {
        // Make sure that it's not on the same point
        if(shooterPos.equals(targetPos) || // Make sure it's not the same entity
                shotRange <= 0 || // Can't shoot if range is 0 or less
                !isWithinBounds(shooterPos) || // Can't shoot if either is out of bounds
                !isWithinBounds(targetPos) ||
                !PointUtils.isAInlineWithB(shooterPos, targetPos) || // Must be inline
                getTile(shooterPos).doesBlockBullets() || // Make sure neither spot blocks bullets
                getTile(targetPos).doesBlockBullets()) {
            return false;
        }
        Direction shotDirection = Direction.fromTo(shooterPos, targetPos);
        int distance = PointUtils.chebyshevDistance(shooterPos, targetPos);
        // The ray ignores movement blockers; only bullet blockers stop it. It must cover the full
        // distance to reach the target.
        return distance <= shotRange &&
                rayCastDistance(shooterPos, shotDirection, false, true, distance) == distance;
    }

    @Override
    public Direction getNextDirectionInPath(Point start, Point destination) {
        // Check if the source and destination are within bounds
        if(!isWithinBounds(start) || !isWithinBounds(destination) ||
                    getTile(start).doesBlockMovement() || getTile(destination).doesBlockMovement() ||
                    start.equals(destination)) { // Nowhere to go
            return Direction.NOWHERE;
        }

        // If in the actual match, return the cached route
        if(NavigationCache.isNavigationDataReady() && Side.getCurrentSide() != Side.TEST) {
            return NavigationCache.getNextDirectionInPath(start, destination);
        }

        // Standard BFS pathfinding

        // The parent marker for the start tile
        Point defaultPoint = new Point(-1, -1);

        // Maps each visited tile to the tile it was reached from
        Map<Point, Point> tileToParentMap = new HashMap<>();

        Queue<Point> searchQueue = new LinkedList<>();

        // First, add the start
        searchQueue.add(start);
        tileToParentMap.put(start, defaultPoint);

        // Marks if the search found a route
        boolean foundTarget = false;

        // Begin the search
        while(!searchQueue.isEmpty()) {
            Point current = searchQueue.poll();

            // Check all of the nearby tiles
            for(Direction direction : ORDERED_DIRECTIONS) {
                Point neighbour = current.add(direction.getDelta());
                if(direction != Direction.NOWHERE &&
                           canPassFromPointInDirection(current, direction, true, false) &&
                           !tileToParentMap.containsKey(neighbour)) {
                    // Okay, add it to the queue and parent set
                    tileToParentMap.put(neighbour, current);
                    searchQueue.add(neighbour);
                    // Don't need to check for any more nodes and break all the way out
                    if(neighbour.equals(destination)) {
                        foundTarget = true;
                        // Emptying the queue together with the break ends both loops.
                        searchQueue.clear();
                        break;
                    }
                }
            }
        }

        // Exit if no path
        if(!foundTarget) {
            // Destination unreachable from start.
            return Direction.NOWHERE;
        }

        // Build the path
        return buildPath(start, destination, tileToParentMap);
    }

    /**
     * Builds the next route to go in from the inputted source and destination points.
     * @param start The start point
     * @param destination The destination point
     * @param tileToParentMap The tile to parent map
     * @return The first direction to go in from the start
     */
    private Direction buildPath(Point start, Point destination, Map<Point, Point> tileToParentMap) {
        // Walk back from the destination to the start
        Point step;
        Point parent;
        Direction direction = Direction.NOWHERE;
        step = destination;
        // Walking back, the last direction computed is the one leaving start. For start -> A ->
        // destination it returns fromTo(start, A).
        while(!step.equals(start)) {
            // Update parent to the parent of the current tile
            parent = tileToParentMap.get(step);
            direction = Direction.fromTo(parent, step);
            // Update vars
            step = parent;
        }

        return direction;
    }

    @Override
    public Point getSpawnPoint(Team team, int index) {
        // Null if that slot was never set through createSpawn.
        return teamSpawnLocations.get(team)[index];
    }

    // </editor-fold>

    @Override
    public IUnit getClosestShootableEnemyInDirection(IUnit shooter, IUnit[] enemies, Direction rayDirection, int range) {
        if(range <= 0) {
            return null;
        }
        Point startPosition = shooter.getPosition();
        IUnit closestTarget = null;
        int closestTargetDistance = Integer.MAX_VALUE;
        for(IUnit potentialTarget : enemies) {
            Point potentialTargetPosition = potentialTarget.getPosition();
            int distance = PointUtils.chebyshevDistance(startPosition, potentialTargetPosition);
            // Check if the target is alive, within range and direction, and the easiest to shoot.
            if(potentialTarget.getHealth() > 0 &&
                       Direction.fromTo(startPosition, potentialTargetPosition) == rayDirection &&
                       distance <= closestTargetDistance &&
                       canShooterShootTarget(startPosition, potentialTargetPosition, range)) {
                closestTarget = potentialTarget;
                closestTargetDistance = distance;
            }
        }
        return closestTarget;
    }

}

package com.norvomex.ctz.objects.interfaces;

import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.game.engine.Point;

import java.util.List;

/**
 * An interface for accessing the state of the world.
 */
public interface IWorld {

    /**
     * Getter method for the game world's height.
     *
     * @return The number of rows in the world's map.
     */
    int getHeight();

    /**
     * Getter method for the game world's width.
     *
     * @return The number of columns in the world's map.
     */
    int getWidth();

    /**
     * Checks whether point is within the bounds of this world's map (position on the grid).
     *
     * @param pos A position on the grid.
     * @return Whether point is within the bounds of this world's map.
     */
    boolean isWithinBounds(Point pos);

    /**
     * Getter method for the tile at specified position on the map.
     *
     * @param pos A position on the grid.
     * @return The tile type at the specified position on the map.
     */
    TileType getTile(Point pos);

    /**
     * Checks whether a unit can move from its current point in given direction,
     * in the game world (whether path is blocked).
     *
     * @param from           Current point before moving an inch towards a direction.
     * @param dir            The direction to check.
     * @param blockMovement  Whether tiles that block movement are considered to block this movement.
     * @param blockBullets   Whether tiles that block bullets are considered to block this movement.
     * @return Whether a unit can move towards dir.
     */
    boolean canPassFromPointInDirection(Point from, Direction dir, boolean blockMovement, boolean blockBullets);

    /**
     * Gets the distance appropriate for a shot to either hit the "maxRange"-th tile along the given direction,
     * or gives the distance to where the ray cast from shooter hits a wall.
     *
     * @param from           Current point of shooter
     * @param dir            The direction to check.
     * @param blockMovement  Whether tiles that block movement are considered to block this movement.
     * @param blockBullets   Whether tiles that block bullets are considered to block this movement.
     * @param maxRange       The shot's range.
     * @return The distance we found from shooter.
     */
    int rayCastDistance(Point from, Direction dir, boolean blockMovement, boolean blockBullets, int maxRange);

    /**
     * Checks whether a shooter can shoot a target at a certain range taking into account the tiles in between,
     * but not whether enemy units are in the way.
     *
     * @param shooter The position of the shooter.
     * @param target  The position of the target
     * @param range   The maximum possible range of the shot.
     * @return Whether the given shot can theoretically hit the given position.
     */
    boolean canShooterShootTarget(Point shooter, Point target, int range);

    /**
     * Computes the next direction to get closer to "to" from "from".
     *
     * @param from Start point
     * @param to   End point
     * @return Next direction from "from" to "to"
     */
    Direction getNextDirectionInPath(Point from, Point to);

    /**
     * Getter method for a given team's spawn point.
     *
     * @param team     The team whose spawn point we want
     * @param spawnNum The spawn point number
     * @return The position of the given team's spawn point.
     */
    Point getSpawnPoint(Team team, int spawnNum);

    /**
     * Finds the closest enemy to a unit in a given direction.
     *
     * @param me        The shooter
     * @param enemies   All enemies
     * @param direction The direction to check
     * @param maxRange  The maximum range of the shot.
     * @return The enemy closest to user in given direction if there is any within range, null otherwise.
     */
    IUnit getClosestShootableEnemyInDirection(IUnit me, IUnit[] enemies, Direction direction, int maxRange);

    /**
     * Unlike the rest of this interface, which works with positions and IUnit, this hands out the
     * ControlPointCore type itself. Callers get this concrete type rather than a narrower
     * interface.
     */
    List<ControlPointCore> getControlPointCores();

    /**
     * This hands out the PickupCore type itself in the same way. Where each pickup lies and what
     * it gives can then be read from these objects.
     */
    List<PickupCore> getPickupCores();
}

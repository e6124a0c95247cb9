package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.game.engine.Point;

/**
 * Precomputed answers of {@link CTZTileWorld#canPassFromPointInDirection} for every tile,
 * direction and pair of blocking flags, so ray casts and path searches need no tile checks.
 */
public class WorldCollisionCache {

    /**
     * Indexed [x][y][direction ordinal][flags], where flags is 2 for blockMovement plus 1 for
     * blockBullets.
     */
    private boolean[][][][] canPass;

    private WorldCollisionCache(boolean[][][][] canPass) {
        this.canPass = canPass;
    }

    /**
     * Builds the cache from the world's tiles. The world must have all of its tiles set and no
     * collision cache of its own yet, since the answers are read from it.
     * @param world The world to compute from
     * @return The cache
     */
    public static WorldCollisionCache createCache(CTZTileWorld world) {
        // One flag per tile, direction and flag pair. For example, a 20x15 map with d directions
        // holds 300*d*4, or 1200*d, booleans.
        boolean[][][][] canPass = new boolean[world.width][world.height][Direction.values().length][4];
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y < world.height; y++) {
                Point point = new Point(x, y);
                for (Direction direction : Direction.values()) {
                    for (int flags = 0; flags < 4; flags++) {
                        // Bit 2 carries blockMovement and bit 1 carries blockBullets, so flags 3
                        // means both block. The lookup below must use the same encoding.
                        canPass[x][y][direction.ordinal()][flags] =
                                world.canPassFromPointInDirection(point, direction, (flags & 2) != 0, (flags & 1) != 0);
                    }
                }
            }
        }
        // The array is stored as is and nothing in this class writes to it after this point.
        return new WorldCollisionCache(canPass);
    }

    /**
     * Gives the answer the world gave for these arguments when the cache was built.
     * @param point The start point
     * @param direction The direction to go in
     * @param blockMovement Whether tiles that block movement stop the step
     * @param blockBullets Whether tiles that block bullets stop the step
     * @return Whether the step can be made
     */
    public boolean canPassFromPointInDirectionCached(Point point, Direction direction, boolean blockMovement,
                                                     boolean blockBullets) {
        // Out of bounds and no direction are never passable, as in the world itself.
        if (direction == null || point.getX() < 0 || point.getY() < 0 ||
                point.getX() >= canPass.length || point.getY() >= canPass[0].length) {
            return false;
        }
        // Same encoding as createCache: blockMovement alone gives index 2, blockBullets alone 1,
        // both 3.
        return canPass[point.getX()][point.getY()][direction.ordinal()][(blockMovement ? 2 : 0) + (blockBullets ? 1 : 0)];
    }
}

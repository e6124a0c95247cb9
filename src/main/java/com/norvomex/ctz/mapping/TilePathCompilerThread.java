package com.norvomex.ctz.mapping;

import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.game.engine.Point;

/**
 * Computes the path from a source point to all other points on the map
 */
public class TilePathCompilerThread implements Runnable {

    /**
     * The world to use
     */
    CTZTileWorld world;

    /**
     * The source to compute from
     */
    Point source;

    /**
     * The final data
     */
    public Direction[][] result;

    /**
     * Whether or not this is compiled
     */
    public volatile boolean complete;

    /**
     * Creates a new thread
     * @param world The world to use
     * @param source The source to use
     */
    public TilePathCompilerThread(CTZTileWorld world, Point source) {
        this.world = world;
        this.source = source;
        // Indexed [targetX][targetY], matching the last two levels of the navigation cache.
        result = new Direction[world.width][world.height];
        complete = false;
    }

    @Override
    public void run() {
        for(int x = 0; x < world.width; x++) {
            for(int y = 0; y < world.height; y++) {
                Point target = new Point(x, y);
                // If the navigation cache is already marked ready and the side isn't TEST, this
                // reads the cache instead of searching.
                result[x][y] = world.getNextDirectionInPath(source, target);
            }
        }
        // Volatile write after result is filled, so a thread that sees true also sees the full
        // table.
        complete = true;
    }
}

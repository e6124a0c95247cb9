/*
 * Game-wide constants covering squad shape (2 squads of 4 units), unit health, timing allowance,
 * host and tile geometry.
 */
package com.norvomex.ctz;

import com.norvomex.game.engine.Point;

public class Constants {
    //Universal
    public static final int DEFAULT_UNIT_HEALTH = 30;
    public static final int NETWORK_COMPENSATION_TIME = 100;
    public static final int NUM_UNITS_PER_SQUAD = 4;
    public static final int NUM_SQUADS = 2;

    public static final String HOST = "localhost";

    public static final int TILE_SIZE_PIXELS = 32;
    /**
     * This is half of TILE_SIZE_PIXELS (32/2 = 16) on each axis, so the two must change together.
     */
    public static final Point HALF_TILE = new Point(16, 16);

    public static final int SHIELD_DURATION_TURNS = 5;

    private Constants(){}
}

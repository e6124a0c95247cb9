package com.norvomex.ctz.utils;

import com.norvomex.game.engine.Point;

/**
 * A set of utilities to help with locations and distances.
 */
public final class PointUtils {

    private PointUtils(){}

    /**
     * Checks if point a is in a line (vertical, horizontal, or diagonal) with point b.
     *
     * @param a The point from which we are...
     * @param b ...to this point
     * @return True if and only if a is vertically, horizontally, or diagonally lined up with b.
     */
    public static boolean isAInlineWithB(Point a, Point b) {
        Point delta = a.subtract(b);
        // Diagonal means equal absolute offsets, so delta (2,-2) is in line and (2,1) is not.
        // Equal points count as in line.
        return delta.getX() == 0 || delta.getY() == 0 ||
                Math.abs(delta.getX()) == Math.abs(delta.getY());
    }

    /**
     * Returns the tile distance between two points (Chebyshev) distance.
     *
     * @param a One point being compared.
     * @param b The other point being compared.
     * @return The number of moves needed to get from one to the other.
     */
    public static int chebyshevDistance(Point a, Point b) {
        // A diagonal step counts as one move, so (0,0) to (3,5) gives 5.
        return Math.max(
                Math.abs(a.getY() - b.getY()),
                Math.abs(a.getX() - b.getX())
        );
    }

}

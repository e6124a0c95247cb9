package com.norvomex.ctz.objects.enums;

import com.norvomex.game.engine.Point;

import java.util.HashMap;

/**
 * NOWHERE must stay first and the other eight in clockwise order, because rotation maps ordinals 1
 * to 8 onto a ring.
 */
public enum Direction {
    NOWHERE(new Point(0, 0)),
    NORTH(new Point(0, -1)),
    NORTH_EAST(new Point(1, -1)),
    EAST(new Point(1, 0)),
    SOUTH_EAST(new Point(1, 1)),
    SOUTH(new Point(0, 1)),
    SOUTH_WEST(new Point(-1, 1)),
    WEST(new Point(-1, 0)),
    NORTH_WEST(new Point(-1, -1));

    private Point directionDelta;

    /**
     * Keys are deltas, so Point must implement equals and hashCode by value for lookups to work.
     */
    private static HashMap<Point, Direction> deltaToDirectionHashMap = new HashMap<>();

    static {
        for (Direction direction : values())
            deltaToDirectionHashMap.put(direction.getDelta(), direction);
    }

    Direction(Point directionDelta) {
        this.directionDelta = directionDelta;
    }

    public Point movePoint(Point point) {
        return point.add(directionDelta);
    }

    /**
     * A copy is returned so callers cannot change the shared delta.
     */
    public Point getDelta() {
        return new Point(this.directionDelta);
    }

    public static Direction fromTo(Point from, Point to) {
        Point delta = to.subtract(from);
        return fromVector(delta);
    }

    /**
     * Rotate a direction clockwise by (int) 45 deg*times
     * Negative values produce counter-clockwise rotations
     */
    public Direction rotateClockwise(int times) {
        if (this == NOWHERE)
            return this;
        // Java keeps the sign in %, so for example NORTH rotated by -1 gives (0 - 1) % 8 = -1,
        // then 7, then values()[8] = NORTH_WEST.
        int mod = (this.ordinal() - 1 + times) % 8;
        if (mod < 0)
            mod += 8;
        return Direction.values()[mod + 1];
    }

    public Direction rotateCounterClockwise(int times) {
        return this.rotateClockwise(-times);
    }

    /**
     * Uses the sign of the given vector to get a Direction
     * Treats the vector as a RAY from the origin towards the given vector
     * Ignores the magnitude of the vector
     */
    public static Direction fromVector(Point vector) {
        return deltaToDirectionHashMap.get(vector.signum());
    }
}

package com.norvomex.game.engine;

/**
 * An immutable pair of integer coordinates, as a tile position or a vector between tiles.
 */
public class Point {

    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the coordinates; a null point throws NullPointerException.
     */
    public Point(Point point) {
        this(point.x, point.y);
    }

    public static Point origin() {
        return new Point(0, 0);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Sums wrap on int overflow, like all the arithmetic here.
     */
    public Point add(Point other) {
        return new Point(x + other.x, y + other.y);
    }

    public Point subtract(Point other) {
        return new Point(x - other.x, y - other.y);
    }

    public Point scale(int factor) {
        return new Point(x * factor, y * factor);
    }

    /**
     * @return the sign of each component, so every vector along a direction gives that direction's unit step
     */
    public Point signum() {
        return new Point(Integer.signum(x), Integer.signum(y));
    }

    public java.awt.Point asAWTPoint() {
        return new java.awt.Point(x, y);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Point && ((Point) other).x == x && ((Point) other).y == y;
    }

    @Override
    public int hashCode() {
        // Equal points hash alike, as HashMap keys need; (1, 2) gives 33. Distinct points may
        // share a hash, e.g. (0, 31) and (1, 0) both give 31.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}

package com.norvomex.game.engine.drawing2.interpolators;

import java.awt.Point;

/**
 * Moves each coordinate on its own, in whole pixels; LINEAR moves up to the constant in pixels.
 */
public class PointInterpolator extends Interpolator<Point> {

    public PointInterpolator(InterpolationType type) {
        super(type);
    }

    public PointInterpolator(float constant, InterpolationType type) {
        super(constant, type);
    }

    @Override
    Point next(Point current, Point target) {
        // This is java.awt.Point, not the engine Point; unit 1 makes LINEAR's constant a pixel
        // count, at least 1.
        return new Point(next(current.x, target.x, 1), next(current.y, target.y, 1));
    }
}

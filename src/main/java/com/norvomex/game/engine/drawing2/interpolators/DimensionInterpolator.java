package com.norvomex.game.engine.drawing2.interpolators;

import java.awt.Dimension;

/**
 * Changes width and height on their own, in whole pixels; LINEAR changes up to the constant in
 * pixels.
 */
public class DimensionInterpolator extends Interpolator<Dimension> {

    public DimensionInterpolator(InterpolationType type) {
        super(type);
    }

    public DimensionInterpolator(float constant, InterpolationType type) {
        super(constant, type);
    }

    @Override
    Dimension next(Dimension current, Dimension target) {
        // Unit 1, so LINEAR steps round(constant) pixels but at least 1; the default 0.2 moves one
        // pixel per step.
        return new Dimension(next(current.width, target.width, 1), next(current.height, target.height, 1));
    }
}

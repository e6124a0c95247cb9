/*
 * Steps a Double toward its target with the base class's double arithmetic; when no current value
 * is given, interpolate starts from the start value.
 */
package com.norvomex.game.engine.drawing2.interpolators;

public class DoubleInterpolator extends Interpolator<Double> {

    public DoubleInterpolator(InterpolationType type) {
        super(type);
    }

    public DoubleInterpolator(float constant, InterpolationType type) {
        super(constant, type);
    }

    @Override
    Double next(Double current, Double target) {
        return next(current.doubleValue(), target.doubleValue());
    }
}

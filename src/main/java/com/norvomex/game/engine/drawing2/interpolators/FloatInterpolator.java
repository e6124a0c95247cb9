package com.norvomex.game.engine.drawing2.interpolators;

public class FloatInterpolator extends Interpolator<Float> {

    public FloatInterpolator(InterpolationType type) {
        super(type);
    }

    public FloatInterpolator(float constant, InterpolationType type) {
        super(constant, type);
    }

    @Override
    Float next(Float current, Float target) {
        // Stepped as a double, so the snap distance and the LINEAR constant apply before rounding
        // to float.
        float next = (float) next(current.doubleValue(), target.doubleValue());
        // The step may vanish when rounded to a float, so that case lands as well.
        return next == current ? target : next;
    }
}

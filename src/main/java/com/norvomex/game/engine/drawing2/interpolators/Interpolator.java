package com.norvomex.game.engine.drawing2.interpolators;

/**
 * Base of the interpolators: each call to interpolate returns the next value on the way from the
 * current value to the target, and every type lands exactly on the target after a bounded number
 * of calls, so callers may wait for equality with it.
 */
public abstract class Interpolator<T> {

    /**
     * SMOOTH then covers a fifth of the distance left per step.
     */
    private static final float DEFAULT_CONSTANT = 0.2f;
    // A SMOOTH floating point value this close to its target snaps onto it.
    private static final double SNAP_DISTANCE = 1e-3;

    final InterpolationType type;
    /**
     * The constant: the share of the distance left for SMOOTH, the largest step for LINEAR.
     */
    float smoothT;
    /**
     * Used only when interpolate gets a null current value.
     */
    T start;

    public Interpolator(InterpolationType type) {
        this(DEFAULT_CONSTANT, type);
    }

    public Interpolator(float constant, InterpolationType type) {
        this.smoothT = constant;
        this.type = type;
    }

    /**
     * Sets the value that interpolate starts from when it is given no current value.
     */
    public void setStart(T start) {
        this.start = start;
    }

    public T interpolate(T current, T target) {
        return next(current != null ? current : start, target);
    }

    abstract T next(T current, T target);

    /**
     * One step of a whole number; a step is at least 1, so the target is always reached.
     * @param unit The size of one unit of the LINEAR constant, e.g. 255 for a colour part
     */
    int next(int current, int target, float unit) {
        int distance = Math.abs(target - current);
        int step;
        if (type == InterpolationType.LINEAR) {
            // The unit scales the constant: 0.2 with unit 255 gives 51.
            step = Math.max(1, Math.round(smoothT * unit));
        } else if (type == InterpolationType.SMOOTH) {
            // From 10 away with 0.2 the step is 2; from 2 away round(0.4) is 0, raised to 1, so
            // the tail moves one unit a step.
            step = Math.max(1, Math.round(distance * smoothT));
        } else {
            return target;
        }
        return distance <= step ? target : current + Integer.signum(target - current) * step;
    }

    double next(double current, double target) {
        double distance = target - current;
        if (type == InterpolationType.LINEAR) {
            // The last step lands on the target itself rather than a sum of steps, so equality
            // holds.
            return Math.abs(distance) <= smoothT ? target : current + Math.signum(distance) * smoothT;
        } else if (type == InterpolationType.SMOOTH) {
            // From 0 toward 10 with 0.2 the values go 2, 3.6, 4.88.
            double next = current + distance * smoothT;
            // A step too small to change the value would never arrive, so it snaps too.
            return Math.abs(target - next) < SNAP_DISTANCE || next == current ? target : next;
        }
        return target;
    }
}

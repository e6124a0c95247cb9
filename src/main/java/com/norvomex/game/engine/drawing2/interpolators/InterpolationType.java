package com.norvomex.game.engine.drawing2.interpolators;

/**
 * How an interpolator steps toward its target: NONE jumps there at once, LINEAR moves by at most
 * the interpolator's constant per step and SMOOTH moves the constant's share of the distance left.
 */
public enum InterpolationType {
    /**
     * Interpolator treats any type but LINEAR and SMOOTH like NONE.
     */
    NONE,
    LINEAR,
    SMOOTH
}

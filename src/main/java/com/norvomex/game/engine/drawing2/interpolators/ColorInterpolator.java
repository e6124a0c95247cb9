package com.norvomex.game.engine.drawing2.interpolators;

import java.awt.Color;

/**
 * Changes red, green, blue and alpha on their own; LINEAR's constant counts a part from 0 to 1.
 */
public class ColorInterpolator extends Interpolator<Color> {

    public ColorInterpolator(InterpolationType type) {
        super(type);
    }

    public ColorInterpolator(float constant, InterpolationType type) {
        super(constant, type);
    }

    @Override
    Color next(Color current, Color target) {
        // With unit 255 the default constant 0.2 steps 51 per part; each part stays between
        // current and target, within the 0 to 255 that Color accepts.
        return new Color(next(current.getRed(), target.getRed(), 255),
                next(current.getGreen(), target.getGreen(), 255),
                next(current.getBlue(), target.getBlue(), 255),
                next(current.getAlpha(), target.getAlpha(), 255));
    }
}

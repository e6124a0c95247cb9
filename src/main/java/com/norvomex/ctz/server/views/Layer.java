/*
 * Integer layer values passed to AWTContext.draw; dead units use UNIT_LAYER minus 1.
 */
package com.norvomex.ctz.server.views;

public class Layer {
    public static final int WORLD_LAYER = 0;
    public static final int CONTROL_POINT_LAYER = 30;
    public static final int PICKUP_LAYER = 10;
    public static final int UNIT_LAYER = 40;
    public static final int EFFECT_LAYER = 50;
    public static final int HUD_IMAGE_LAYER = 990;
    public static final int HUD_LAYER = 999;
}

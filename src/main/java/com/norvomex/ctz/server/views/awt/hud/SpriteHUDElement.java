/*
 * Draws one image, or one frame of several, at a HUD position. It eases the shown location and
 * size toward targets and fades in from transparent. Setters change only the targets, and also the
 * shown values when told to be instant. drawSubject, run every frame once the constructor
 * registers it, steps the easing and the alpha and then draws the current frame. isAnimating
 * reports whether movement or fade is still going, which callers use to hide short-lived icons.
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.ctz.server.views.Layer;
import com.norvomex.ctz.server.views.awt.IAnimated;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.FloatInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.InterpolatedObject;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class SpriteHUDElement extends View<BufferedImage[], AWTContext> implements IAnimated {

    /**
     * Holds the shown location and size, which trail position and size until they catch up.
     */
    private InterpolatedObject sprite;
    private float alpha;
    private FloatInterpolator alphaInterpolator;
    // Check if the position is changing
    private boolean moving;

    // Position and size on the HUD
    private Point position;
    /**
     * This is the target size. getSize returns the sprite's shown size instead, which differs
     * while easing.
     */
    private Dimension size;

    private File[] frameFiles;
    /**
     * Must be from 0 up to the number of frames minus one, or drawing throws.
     */
    private int frameIndex;
    private int layer;
    private boolean visible;

    public SpriteHUDElement(Point position, File... files) {
        // Frames that fail to load stay null, and AWTContext.draw skips them.
        super(loadImages(files));
        this.position = position;
        this.frameFiles = files;
        this.visible = true;

        // Updating the position and size of this element using interpolations.
        this.sprite = new InterpolatedObject(InterpolationType.SMOOTH, InterpolationType.SMOOTH,
                InterpolationType.SMOOTH);
        // Starting the shown location at the target means a new element does not glide in on its
        // first frame.
        this.sprite.setLocation(position);

        // This part controls the fade-in of the sprites
        this.alphaInterpolator = new FloatInterpolator(0.15f, InterpolationType.SMOOTH);
        // Alpha starts at 0, so every new sprite fades in over its first frames.
        this.alpha = 0f;
        // default layer
        this.layer = Layer.HUD_IMAGE_LAYER;

        // Size comes from the first frame, so at least one file is required; it is 0 if that frame
        // failed to load.
        this.size = this.subject[0] == null ? new Dimension()
                : new Dimension(this.subject[0].getWidth(), this.subject[0].getHeight());

        AWTContext.registerDrawLoopObserver(this);
    }

    private static BufferedImage[] loadImages(File[] files) {
        BufferedImage[] frames = new BufferedImage[files.length];

        for (int i = 0; i < files.length; i++) {

            try {
                // Each file is loaded on its own, so one bad file leaves only its own slot null
                // and the rest still load.
                frames[i] = AWTContext.loadImage(files[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return frames;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public Dimension getSize() {
        return sprite.getSize();
    }

    public void setSize(Dimension size) {
        setSize(size, true);
    }

    /**
     * Without instant, only the target changes, and the shown size eases to it while drawing.
     */
    public void setSize(Dimension size, boolean instant) {
        if (instant) {
            this.sprite.setSize(size);
        }

        this.size = size;
    }

    public Point getPosition() {
        // Returns the target, not the shown location, so any layout computed from it uses the
        // final place.
        return position;
    }

    public void setPosition(Point position) {
        setPosition(position, true);
    }

    /**
     * A non-instant move marks the sprite as moving at once, so isAnimating is true even before
     * the next draw.
     */
    public void setPosition(Point position, boolean instant) {
        if (instant) {
            this.sprite.setLocation(position);
        } else {
            moving = true;
        }

        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void drawSubject(AWTContext awtContext) {

        // Alpha is used for making the sprite fade in.
        alpha = alphaInterpolator.interpolate(alpha, 1f);

        // update eases the shown values toward the targets. moving is the negation of its result,
        // so it clears once update returns true.
        moving = !this.sprite.update(position, size, 0d);

        // A hidden sprite still advances its easing and fade, so it keeps moving while invisible.
        if (visible) {
            awtContext.draw(subject[frameIndex], sprite.getLocation().x, sprite.getLocation().y, layer,
                    sprite.getSize().width, sprite.getSize().height, 0.0, alpha);
        }

    }

    @Override
    public boolean isAnimating() {
        return moving || alpha < 1f;
    }

    public void setPositionInterpolationConstant(float positionInterpolationConstant) {
        this.sprite.setLocationInterpConstant(positionInterpolationConstant);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Unregistering stops both drawing and easing. The constructor registers every instance, so
     * without this call the sprite stays in the draw loop.
     */
    public void destroy() {
        AWTContext.unregisterDrawLoopObserver(this);
    }
}

/*
 * Draws each pickup as a 32x32 icon chosen by pickup type. The icons load once into a static array
 * indexed by type ordinal. An interpolated sprite tracks the pickup's screen position. Once the
 * pickup is taken, the view removes itself from the AWT draw loop and stops drawing.
 */
package com.norvomex.ctz.server.views.awt;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.InterpolatedObject;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PickupAwtView extends View<PickupServer, AWTContext> implements IAnimated {
    /**
     * One icon per pickup type, indexed by ordinal and loaded from each type's own icon file.
     */
    public static final BufferedImage[] PICKUP_SPRITES = new BufferedImage[PickupType.values().length];

    private InterpolatedObject pickupSprite;
    private boolean moving;

    static {
        try {
            for (int i = 0; i < PICKUP_SPRITES.length; i++)
                PICKUP_SPRITES[i] = AWTContext.loadImage(PickupType.values()[i].getIconSpriteFile());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public PickupAwtView(PickupServer pickupServer) {
        super(pickupServer);
        // Unlike the control point view, no starting location is set here.
        pickupSprite = new InterpolatedObject(InterpolationType.SMOOTH, InterpolationType.SMOOTH, InterpolationType.SMOOTH);
        AWTContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // After pickup, the view unregisters itself and draws nothing; moving keeps its last
        // value.
        if (subject.getCore().pickedUp) {
            AWTContext.unregisterDrawLoopObserver(this);
            return;
        }

        // Interpolates toward the pickup's screen position at a fixed 32x32 size and zero
        // rotation.
        moving = pickupSprite.update(getScreenPos().asAWTPoint(), new Dimension(32, 32), 0);

        awtContext.draw(PICKUP_SPRITES[subject.getPickupType().ordinal()],
                pickupSprite.getLocation().x, pickupSprite.getLocation().y, Layer.PICKUP_LAYER,
                pickupSprite.getSize().width, pickupSprite.getSize().height, pickupSprite.getRotation(), 1.0f);
    }

    public Point getScreenPos() {
        return subject.getPosition().scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
    }

    @Override
    public boolean isAnimating() {
        return moving;
    }
}

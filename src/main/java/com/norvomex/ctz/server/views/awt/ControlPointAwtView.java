/*
 * Draws a control point as a 32x32 sprite chosen by controlling team and by whether it is a
 * mainframe. Sprites for all teams load once into a static array. An interpolated sprite follows
 * the point's screen position, and its moving flag is reported through isAnimating. The view
 * registers itself with the AWT draw loop when it is constructed.
 */
package com.norvomex.ctz.server.views.awt;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.InterpolatedObject;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class ControlPointAwtView extends View<ControlPointServer, AWTContext> implements IAnimated {
    /**
     * Two slots per team: the control sprite at index ordinal*2 and the mainframe sprite at
     * ordinal*2+1.
     */
    public static final BufferedImage[] CONTROL_POINT_SPRITES = new BufferedImage[Team.values().length * 2];

    private InterpolatedObject controlPointSprite;
    private boolean moving;

    static {
        try {
            // Steps by two so that i/2 is the team index. An IOException stops the loop, leaving
            // the remaining slots null.
            for (int i = 0; i < CONTROL_POINT_SPRITES.length; i += 2) {
                CONTROL_POINT_SPRITES[i] = AWTContext.loadImage(
                        new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/control_" + Team.values()[i / 2].name().toLowerCase() + ".png"));
                CONTROL_POINT_SPRITES[i + 1] = AWTContext.loadImage(
                        new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/mainframe_" + Team.values()[i / 2].name().toLowerCase() + ".png"));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public ControlPointAwtView(ControlPointServer controlPointServer) {
        super(controlPointServer);
        controlPointSprite = new InterpolatedObject(InterpolationType.SMOOTH, InterpolationType.SMOOTH, InterpolationType.SMOOTH);

        // Starts the sprite at its final position, so the first draw does not animate in from
        // elsewhere.
        controlPointSprite.setLocation(getScreenPos().asAWTPoint());

        AWTContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // Interpolates toward the current screen position at 32x32 with zero rotation and keeps
        // the returned flag for isAnimating. For example, a mainframe of the team with ordinal 1
        // uses index 1*2+1 = 3.
        moving = controlPointSprite.update(getScreenPos().asAWTPoint(), new Dimension(32, 32), 0);

        // Sprites are stored per team, with the control point sprite followed by the mainframe sprite
        awtContext.draw(CONTROL_POINT_SPRITES[subject.getControllingTeam().ordinal() * 2 + ((subject.isMainframe()) ? 1 : 0)],
                controlPointSprite.getLocation().x, controlPointSprite.getLocation().y, Layer.CONTROL_POINT_LAYER,
                controlPointSprite.getSize().width, controlPointSprite.getSize().height, controlPointSprite.getRotation(), 1.0f);
    }

    /**
     * Converts tile coordinates to pixels by scaling by the tile size and then offsetting by the
     * half-tile constant.
     */
    public Point getScreenPos() {
        return subject.getPosition().scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
    }

    @Override
    public boolean isAnimating() {
        return moving;
    }
}

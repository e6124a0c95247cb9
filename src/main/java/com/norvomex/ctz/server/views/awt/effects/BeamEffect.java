/*
 * Draws a short-lived shot beam from a shooter's gun to a target tile. The constructor turns both
 * tile positions into pixel tile centres, shifts the source to the gun side, and computes the
 * beam's angle and length. It then registers with the AWT draw loop. Each drawSubject call draws
 * the team's sprite and narrows the beam from 16 px toward 1 px, fading it once it is under 8 px
 * thick. When isAnimating turns false, the effect unregisters and marks itself finished.
 */
package com.norvomex.ctz.server.views.awt.effects;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.ctz.server.views.awt.IAnimated;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.DimensionInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.FloatInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BeamEffect extends Effect implements IAnimated {
    /**
     * Filled once at class load. An IOException is only printed and stops loading at that image,
     * so a team whose image did not load has no entry.
     */
    static final Map<Team, BufferedImage> TEAM_TO_BULLET_EFFECT_SPRITE_MAP = new HashMap<>();

    static final Random rnd = new Random();

    Team shooter;
    Point drawPos;
    DimensionInterpolator sizeInterp;
    FloatInterpolator alphaInterp;

    float currentAlpha;
    double rotation;
    Dimension size;
    Dimension endSize;

    static {
        try {
            TEAM_TO_BULLET_EFFECT_SPRITE_MAP.put(
                    Team.AMBER,
                    AWTContext.loadImage(new File(PathUtils.RESOURCES_DIR_PATH + "Effects/beam_amber.png")));
            TEAM_TO_BULLET_EFFECT_SPRITE_MAP.put(
                    Team.BLUE,
                    AWTContext.loadImage(new File(PathUtils.RESOURCES_DIR_PATH + "Effects/beam_blue.png")));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public BeamEffect(Team shooter, Point startPos, Point targetPos) {
        super(startPos);
        this.shooter = shooter;
        sizeInterp = new DimensionInterpolator(InterpolationType.SMOOTH);
        alphaInterp = new FloatInterpolator(InterpolationType.SMOOTH);

        // Tile coordinates become pixel coordinates at the tile centre: each point is scaled by
        // TILE_SIZE_PIXELS and then offset by HALF_TILE.
        Point targetScreenPoint = targetPos.scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
        Point sourceScreenPoint = startPos.scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
        // The beam origin moves 12 px along the source-to-target direction turned one step
        // clockwise, so the beam leaves from the side of the tile rather than its centre.
        Direction gunOffset = Direction.fromTo(sourceScreenPoint, targetScreenPoint).rotateClockwise(1);
        sourceScreenPoint = sourceScreenPoint.add(gunOffset.getDelta().scale(12));

        // Angle in radians from the shifted source to the target, passed to draw as the sprite
        // rotation.
        rotation = Math.atan2(targetScreenPoint.getY() - sourceScreenPoint.getY(),
                targetScreenPoint.getX() - sourceScreenPoint.getX());

        size = new Dimension(
                // the beam starts 16 px thick and narrows down to 1 px
                distance(sourceScreenPoint, targetScreenPoint), 16);
        endSize = new Dimension(distance(sourceScreenPoint, targetScreenPoint), 1);

        sizeInterp.setStart(size);
        this.currentAlpha = 1.0f;
        this.drawPos = sourceScreenPoint;

        AWTContext.registerDrawLoopObserver(this);
    }

    /**
     * Euclidean length truncated to int, so (0,0) to (30,40) gives 50. It becomes the sprite
     * width, so the beam spans from source to target.
     */
    private int distance(Point sourceScreenPoint, Point targetScreenPoint) {
        return (int) Math.sqrt(
                (sourceScreenPoint.getX() - targetScreenPoint.getX())
                        * (sourceScreenPoint.getX() - targetScreenPoint.getX())
                        + (sourceScreenPoint.getY() - targetScreenPoint.getY())
                        * (sourceScreenPoint.getY() - targetScreenPoint.getY()));
    }


    @Override
    public boolean isAnimating() {
        // Stays true until alpha has reached 0 and the size equals endSize exactly.
        return currentAlpha > 0 || !size.equals(endSize);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        if (!isAnimating()) {
            AWTContext.unregisterDrawLoopObserver(this);
            this.finished = true;
            return;
        }
        awtContext.draw(TEAM_TO_BULLET_EFFECT_SPRITE_MAP.get(this.shooter),
                drawPos.getX(), drawPos.getY(), Layer.EFFECT_LAYER, size.width, size.height, rotation, currentAlpha);
        // Fading waits until the beam is under 8 px thick, half its starting height, so the beam
        // first narrows at full opacity.
        if (size.height < 8) {
            currentAlpha = alphaInterp.interpolate(currentAlpha, 0.0f);
        }
        size = sizeInterp.interpolate(size, endSize);
    }
}

/*
 * Draws a unit sprite chosen by team and call sign, or a shared dead frame when health is zero or
 * below. Once per class, a static block loads a sprite sheet for each team, the dead frame and the
 * shield images. Each view starts its sprite at a random screen location and interpolates it
 * toward the unit's tile. It skips the animation when the unit moved more than one tile since the
 * last draw. Shielded units also get a base shield image and a cycling lightning overlay.
 */
package com.norvomex.ctz.server.views.awt;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing.ResourceManager;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.InterpolatedObject;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UnitAwtView extends View<UnitServer, AWTContext> implements IAnimated {

    /**
     * Full opacity for the shield base; the lightning overlay uses a third of it.
     */
    private static final float SHIELD_ALPHA = 1f;

    /**
     * Holds one frame array per team, indexed by call-sign ordinal; there is no entry for
     * Team.NONE.
     */
    private static final Map<Team, BufferedImage[]> UNIT_TEAM_TO_SPRITE_SHEET_MAP;
    private static BufferedImage DEAD_FRAME;

    private static Dimension UNIT_SIZE = new Dimension(32, 32);

    private static BufferedImage[] SHIELD_FX;
    private static BufferedImage SHIELD_BASE;

    private InterpolatedObject unitSprite;
    private boolean animating;
    private Point previousUnitPos;

    /**
     * Per-view counters for cycling the shield overlay; they keep their values between shield
     * periods.
     */
    private int framesUntilShieldFxChange = 0;
    private int shieldFxFrameNum = 0;

    static {
        UNIT_TEAM_TO_SPRITE_SHEET_MAP = new HashMap<>();
        try {
            for (Team team : Team.values())
                if (team != Team.NONE) {
                    UnitCallSign[] callSigns = UnitCallSign.values();
                    BufferedImage[] frames = new BufferedImage[callSigns.length];
                    for (int i = 0; i < callSigns.length; i++) {
                        // Each file name is the team's sprite prefix, an underscore, the lowercase
                        // call-sign name and .png.
                        frames[i] = AWTContext.loadImage(new File(team.getUnitSpritePrefix() + "_" + callSigns[i].name().toLowerCase() + ".png"));
                    }

                    UNIT_TEAM_TO_SPRITE_SHEET_MAP.put(team, frames);
                }

            DEAD_FRAME = AWTContext.loadImage(new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/unit_dead.png"));

            SHIELD_BASE = AWTContext.loadImage(new File(PathUtils.RESOURCES_DIR_PATH + "Effects/shield.png"));
            File[] shieldFXSprites = ResourceManager.getSpriteFiles(PathUtils.RESOURCES_DIR_PATH + "Effects/lightning_%d.png", 4, 1);
            SHIELD_FX = new BufferedImage[shieldFXSprites.length];
            for (int i = 0; i < shieldFXSprites.length; i++) {
                SHIELD_FX[i] = AWTContext.loadImage(shieldFXSprites[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public UnitAwtView(UnitServer unitServer) {
        super(unitServer);
        unitSprite = new InterpolatedObject(InterpolationType.SMOOTH, InterpolationType.SMOOTH, InterpolationType.SMOOTH);

        Random rnd = new Random();
        // Random initial positioning
        unitSprite.setLocation(new java.awt.Point(rnd.nextInt(2000) - 1000, rnd.nextInt(2000) - 1000));
        // Sets how fast rotation moves toward its target.
        unitSprite.setRotationInterpConstant(0.35f);
        // Seeded with the current position so the first draw does not count as a jump.
        previousUnitPos = subject.getPosition();

        AWTContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // A dead unit uses DEAD_FRAME whatever its team; a living unit needs a team with an entry
        // in the sheet map.
        BufferedImage frame = (subject.getHealth() <= 0) ? DEAD_FRAME
                : UNIT_TEAM_TO_SPRITE_SHEET_MAP.get(subject.getTeam())[subject.getCallSign().ordinal()];
        Point unitTargetPos = getUnitScreenPos();

        // Jump straight to the target instead of animating when the unit moved more than one tile
        if (PointUtils.chebyshevDistance(previousUnitPos, subject.getPosition()) > 1)
            unitSprite.setLocation(unitTargetPos.asAWTPoint());

        // Updated every draw, so the jump check compares consecutive draws.
        previousUnitPos = subject.getPosition();

        // Dead units are turned toward rotation 0 instead of their view rotation.
        animating = unitSprite.update(unitTargetPos.asAWTPoint(), UNIT_SIZE, (subject.getHealth() <= 0) ? 0 : subject.getViewRotation());

        // Dead units are drawn one layer below living ones, at UNIT_LAYER - 1, so a living unit on
        // the same tile is drawn over them.
        awtContext.draw(frame, unitSprite.getLocation().x, unitSprite.getLocation().y,
                Layer.UNIT_LAYER + ((subject.getHealth() <= 0) ? -1 : 0),
                unitSprite.getSize().width, unitSprite.getSize().height, unitSprite.getRotation(), 1f);

        // Draw the shield effect if the unit is shielded.
        if (subject.getCore().shieldedTurnsRemaining > 0) {
            awtContext.draw(SHIELD_BASE, unitSprite.getLocation().x, unitSprite.getLocation().y,
                    Layer.EFFECT_LAYER, 64, 64, 0, SHIELD_ALPHA);

            // The shield effect frames are drawn at a third of the alpha
            if (framesUntilShieldFxChange <= 0) {
                // Trace: the counter starts at 0, so the first shielded draw advances the frame (0
                // to 1) and sets the counter to 2; the next two draws count it down to 0, and the
                // fourth advances again.
                framesUntilShieldFxChange = 2; // change every third draw
                // Wraps around the loaded lightning frames; the first shielded draw shows frame 1,
                // not 0.
                shieldFxFrameNum = (shieldFxFrameNum + 1) % SHIELD_FX.length;
            } else framesUntilShieldFxChange--;
            awtContext.draw(SHIELD_FX[shieldFxFrameNum], unitSprite.getLocation().x, unitSprite.getLocation().y,
                    Layer.EFFECT_LAYER + 1, 64, 64, 0, SHIELD_ALPHA / 3);
        }
    }

    public Point getUnitScreenPos() {
        return subject.getPosition().scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }
}

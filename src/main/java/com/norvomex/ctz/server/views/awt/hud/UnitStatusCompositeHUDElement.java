/*
 * Shows one unit's status row in the HUD: portrait, current weapon, shield icon with count, health
 * text and a call-sign subtitle. Each is a separate self-drawing element placed relative to the
 * row's top-left point. Each frame, drawSubject compares the unit with the values seen last frame.
 * On a weapon change, a health rise or a shield gain, it snaps an icon to the unit's map position
 * and lets it glide back to its HUD slot. It then refreshes every text and frame from the unit.
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

public class UnitStatusCompositeHUDElement extends View<Object, AWTContext> {
    // The sprite size of the HUD icons
    public static final int SPRITE_SIZE = 32;
    public static final int SUBTITLE_HEIGHT = 12;
    public static final int INTER_ELEMENT_PADDING = 5;
    /**
     * This is the row pitch HUD uses, 32 + 5 = 37 pixels, to which HUD adds a 20-pixel gap.
     */
    public static int TOTAL_HEIGHT = SPRITE_SIZE + INTER_ELEMENT_PADDING;
    UnitServer unit;
    Point position;
    SpriteHUDElement unitIcon;
    SpriteHUDElement unitWeapon;
    SpriteHUDElement shieldIcon;
    TextHUDElement unitHP;
    TextHUDElement unitSubtitle;
    TextHUDElement shieldCount;
    // These help us determine if the weapon/shield count/health has changed
    WeaponType lastWeapon;
    /**
     * Both start at 0. A living unit that starts with shields therefore plays the shield fly-in on
     * its first frame, while a health rise needs a nonzero earlier value.
     */
    int lastShieldCount;
    int lastUnitHealthValue;
    Point unitWeaponPosition;
    SpriteHUDElement shieldHealthAnimIcon;

    public UnitStatusCompositeHUDElement(UnitServer unit, Point position) {
        super(null);
        this.unit = unit;
        this.position = position;

        try {

            // Frame 0 is the team's unit sprite and frame 1 is the dead sprite; drawSubject picks
            // between them by health.
            unitIcon = new SpriteHUDElement(
                    new Point(position.x + INTER_ELEMENT_PADDING * 2, position.y),
                    new File(unit.getTeam().getUnitSpritePrefix() + "_"
                            + unit.getCallSign().name().toLowerCase() + ".png"),
                    new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/unit_dead.png"));

            // The weapon slot is at x + 53 (32 × 1.5 + 5) and 5 pixels above the row. The shield
            // icon sits 37 pixels further right.
            unitWeaponPosition = new Point((int) (position.x + SPRITE_SIZE * 1.5
                    + INTER_ELEMENT_PADDING), position.y - INTER_ELEMENT_PADDING);
            // The frame index is the weapon's ordinal, so these sprites are indexed in enum order.
            unitWeapon = new SpriteHUDElement(unitWeaponPosition, WeaponType.getWeaponSprites());

            shieldIcon = new SpriteHUDElement(
                    new Point(unitWeaponPosition.x + SPRITE_SIZE + INTER_ELEMENT_PADDING, unitWeaponPosition.y),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/shield_icon_disabled.png"),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/shield_icon.png"));

            // Frame 0 is the shield and frame 1 is the health icon. It starts hidden at the origin
            // and is placed only when a fly-in begins.
            shieldHealthAnimIcon = new SpriteHUDElement(new Point(),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/shield_icon.png"),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/health_icon.png"));

            shieldHealthAnimIcon.setLayer(998);

            // The count is centred on the shield icon's point, one pixel to the left.
            shieldCount = new TextHUDElement("0", new Point(shieldIcon.getPosition().x - 1, shieldIcon.getPosition().y),
                    20);
            shieldCount.setColor(Color.BLACK);
            shieldCount.setCentered(true);

            unitHP = new TextHUDElement("00 HP", new Point(position.x + SPRITE_SIZE * 3 + 20, position.y + 10), 16);
            unitSubtitle = new TextHUDElement(getSubtitleText(),
                    new Point(position.x, position.y + SPRITE_SIZE / 2 + 10), 12);

            // Seeding the weapon and its frame avoids a fly-in on the first frame; health and
            // shield counts start at 0 instead.
            lastWeapon = unit.getCurrentWeapon();
            unitWeapon.setFrameIndex(lastWeapon.ordinal());

            unitWeapon.setSize(new Dimension(SPRITE_SIZE, SPRITE_SIZE));
            shieldIcon.setSize(new Dimension(SPRITE_SIZE, SPRITE_SIZE));
            shieldHealthAnimIcon.setSize(new Dimension(SPRITE_SIZE, SPRITE_SIZE));
            shieldHealthAnimIcon.setVisible(false);

            unitWeapon.setPositionInterpolationConstant(0.1f);
            shieldHealthAnimIcon.setPositionInterpolationConstant(0.1f);

            unitIcon.setSize(new Dimension(SPRITE_SIZE, SPRITE_SIZE));
        } catch (Exception ex) {
            ex.printStackTrace();
            // A row that could not be built is not drawn.
            return;
        }

        AWTContext.registerDrawLoopObserver(this);

    }

    public String getSubtitleText() {
        return unit.getCallSign() + " - " + unit.getCurrentWeapon().getHumanName();
    }

    @Override
    public void drawSubject(AWTContext awtContext) {

        if (lastWeapon != unit.getCurrentWeapon()) {
            lastWeapon = unit.getCurrentWeapon();
            unitWeapon.setFrameIndex(unit.getCurrentWeapon().ordinal());
            // Snapping to the unit's map position in pixels, then setting the slot as a
            // non-instant target, makes the new weapon fly from the unit to the HUD.
            unitWeapon.setPosition(unit.getPosition().scale(Constants.TILE_SIZE_PIXELS).asAWTPoint(), true);
            unitWeapon.setPosition(unitWeaponPosition, false);
        }

        // Only rises from a nonzero earlier value count. The first frame and a return from 0 play
        // nothing, while a rise from 40 to 60 plays the health icon.
        if (lastUnitHealthValue < unit.getHealth() && lastUnitHealthValue != 0) {

            shieldHealthAnimIcon.setVisible(true);
            shieldHealthAnimIcon.setFrameIndex(1);
            shieldHealthAnimIcon.setPosition(unit.getPosition().scale(Constants.TILE_SIZE_PIXELS).asAWTPoint(), true);
            shieldHealthAnimIcon.setPosition(unitHP.getPosition(), false);
        }

        lastUnitHealthValue = unit.getHealth();

        // If health and shields both rise in one frame, this later block wins: the icon uses frame
        // 0 and heads to the shield icon.
        if (lastShieldCount < unit.getNumShields() && unit.getHealth() > 0) {

            shieldHealthAnimIcon.setVisible(true);
            shieldHealthAnimIcon.setFrameIndex(0);
            shieldHealthAnimIcon.setPosition(unit.getPosition().scale(Constants.TILE_SIZE_PIXELS).asAWTPoint(), true);
            shieldHealthAnimIcon.setPosition(shieldIcon.getPosition(), false);
        }

        lastShieldCount = unit.getNumShields();

        // The fly-in icon hides once isAnimating reports no movement and no fade left.
        if (!shieldHealthAnimIcon.isAnimating()) {

            shieldHealthAnimIcon.setVisible(false);
        }

        // Update the values
        unitIcon.setFrameIndex((unit.getHealth() > 0 ? 0 : 1));
        unitHP.setText(unit.getHealth() + " HP");
        unitSubtitle.setText(getSubtitleText());
        shieldCount.setText(unit.getNumShields() + "");
        shieldCount.setColor(unit.getNumShields() == 0 ? Color.GRAY : Color.BLACK);

        // signum maps 0 shields to frame 0, the disabled icon, and any positive count to frame 1.
        shieldIcon.setFrameIndex((int) Math.signum(unit.getNumShields()));

    }


}

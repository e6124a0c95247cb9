/*
 * Checks that a unit status HUD row placed at (0, 100) draws the sprite of the weapon its unit was
 * given before the row was built. A frame is rendered through an AWTContext whose draw is
 * overridden to record the centre pixel of each image drawn at the weapon slot. Exactly one such
 * image is expected, matching the centre of the rail gun's full-resolution sprite.
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class UnitStatusCompositeHUDElementTest {

    @Test
    public void weaponSlotShowsTheWeaponTheUnitStartsWith() throws Exception {
        Side.setCurrentSide(Side.TEST);
        UnitCore core = new UnitCore(Team.AMBER, UnitCallSign.ALPHA);
        // The weapon is set before the UnitServer and the HUD element are built, because the test
        // is about the weapon the unit starts with.
        core.weaponType = WeaponType.RAIL_GUN;
        new UnitStatusCompositeHUDElement(new UnitServer(core), new Point(0, 100));

        // The weapon slot is at (53, 95) for a row placed at (0, 100).
        List<Integer> weaponSlot = new ArrayList<>();
        AWTContext catcher = new AWTContext(1, 1, "", Color.BLACK, true) {
            @Override
            public void draw(BufferedImage image, int x, int y, int layer, int width, int height, double rotation, float alpha) {
                // Only the exact slot position counts, so images drawn elsewhere in the frame are
                // ignored.
                if (x == 53 && y == 95) {
                    weaponSlot.add(centre(image));
                }
            }
        };
        catcher.renderFrame();
        // A single-element list means the slot must be drawn exactly once: a missing draw or a
        // repeated one fails the test.
        assertEquals(Collections.singletonList(centre(ImageIO.read(WeaponType.RAIL_GUN.getFullResSpriteFile()))),
                weaponSlot);
    }

    /**
     * Compares images by the one pixel at their middle; for a 32x32 image that is the pixel at
     * (16, 16).
     */
    private static int centre(BufferedImage image) {
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }
}

/*
 * Builds a horizontal divider as a row of underscores, handed to TextHUDElement together with the
 * thickness.
 */
package com.norvomex.ctz.server.views.awt.hud;

import java.awt.FontFormatException;
import java.awt.Point;
import java.io.IOException;

public class DividerHUDElement extends TextHUDElement {
    public DividerHUDElement(Point position, int thickness, int widthPixels) throws IOException, FontFormatException {
        super(buildDividerString(thickness, widthPixels), position, thickness);
    }

    private static String buildDividerString(int thickness, int widthPixels) {
        // Integer division, so 100 px at thickness 8 gives 12 underscores; a thickness of 0 throws
        // ArithmeticException.
        int numDashes = widthPixels / thickness;
        StringBuilder sb = new StringBuilder(numDashes);
        for (int i = 0; i < numDashes; i++) {
            sb.append('_');
        }
        return sb.toString();
    }

}

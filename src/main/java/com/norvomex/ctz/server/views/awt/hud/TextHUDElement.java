/*
 * Draws an uppercase string at a fixed point each frame, in a font loaded from a bundled TrueType
 * file. It supports a fill colour, an optional outline and optional centering. The constructor
 * loads the font and registers with the draw loop. Later setters only change fields that
 * drawSubject reads on the next frame.
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TextHUDElement extends View<Font, AWTContext> {


    private String text;
    private Point position;
    private int size;

    private int outlineWidth;
    private Color outlineColor;
    private Color color;

    private boolean centered;

    public TextHUDElement(String text, Point position, int size) throws IOException, FontFormatException {

        super(getFont());
        // Text is uppercased here and in setText, so getText never returns lowercase letters.
        this.text = text.toUpperCase();
        this.position = position;
        this.size = size;

        this.outlineWidth = 0;
        this.outlineColor = Color.white;
        this.color = Color.white;
        this.centered = false;

        AWTContext.registerDrawLoopObserver(this);
    }

    /**
     * Reads the font file on every call, so each element loads its own copy. Read or format errors
     * propagate out of the constructor. Font.createFont gives a 1-point font; deriveFont keeps
     * that size and adds 0.1 tracking, which is extra letter spacing.
     */
    public static Font getFont() throws IOException, FontFormatException {


        Map<TextAttribute, Object> map = new HashMap<>();

        Font myFont = Font.createFont(Font.TRUETYPE_FONT, new File(PathUtils.RESOURCES_DIR_PATH + "Fonts/HackBold.ttf"));

        map.put(TextAttribute.TRACKING, 0.1);
        return myFont.deriveFont(map);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text.toUpperCase();
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setOutline(int width, Color color) {
        this.outlineWidth = width;
        this.outlineColor = color;
    }

    public Color getColor() {
        return color;
    }

    public Point getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // The pixel size is applied here at draw time, since the stored font is only 1 point.
        awtContext.drawString(text, subject, position.x, position.y, size, color, outlineColor, outlineWidth, centered);

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }
}

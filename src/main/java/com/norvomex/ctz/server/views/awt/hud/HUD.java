/*
 * Builds the side panel drawn to the right of the game world. It holds a logo and, for each team,
 * a name header, an underline, a score line and one status row per unit. The amber block sits
 * under the logo and the blue block starts halfway down the world height. Every element registers
 * itself with the AWT draw loop, so the HUD draws nothing itself; its own draw callback only
 * refreshes the two score texts from the score keeper. The constructor sets the pixel sizes before
 * createElements runs, because every x and y is offset from them.
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.Configuration;
import com.norvomex.ctz.server.controllers.UnitController;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.scoring.ScoreKeeper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HUD extends View<Object, AWTContext> {
    // How big is the HUD panel
    public static final int HUD_PANEL_WIDTH = 220;
    /**
     * The logo is drawn at 200 by 60 pixels whatever its image size. createElements uses this
     * height to place the amber header at y 90, which is the logo centre at 30 plus 60.
     */
    private static final Dimension LOGO_SIZE = new Dimension(200, 60);
    // Horizontal padding from the left edge of the HUD panel
    final int WIDTH_PADDING = 10;
    // Vertical padding between elements
    final int HEIGHT_PADDING = 20;

    TextHUDElement headerAmber;
    DividerHUDElement underlineHeaderAmber;
    TextHUDElement scoreAmber;

    TextHUDElement headerBlue;
    DividerHUDElement underlineHeaderBlue;
    TextHUDElement scoreBlue;

    SpriteHUDElement logoOA;

    /**
     * World size in pixels is tiles times the tile size, so x equal to worldWidthPixels is the
     * panel's left edge.
     */
    int worldWidthPixels;
    int worldHeightPixels;

    ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scoreKeeper;
    UnitController unitController;
    /**
     * Rows for both teams are kept in amber-then-blue order. Each row draws itself, so this list
     * only holds references.
     */
    List<UnitStatusCompositeHUDElement> unitStatusElements;
        

    public HUD(int worldWidth, int worldHeight, ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scoreKeeper,
            UnitController unitController) {
        // There is no subject, because the HUD has no image of its own and is seen only through
        // its child elements.
        super(null);
        this.worldWidthPixels = worldWidth * Constants.TILE_SIZE_PIXELS;
        this.worldHeightPixels = worldHeight * Constants.TILE_SIZE_PIXELS;
        this.scoreKeeper = scoreKeeper;
        this.unitController = unitController;
        this.unitStatusElements = new ArrayList<>();
        createElements();
        // Registering makes drawSubject run each frame, which keeps the scores current.
        AWTContext.registerDrawLoopObserver(this);

    }

    public void createElements() {

        logoOA = new SpriteHUDElement(new Point(), new File(PathUtils.RESOURCES_DIR_PATH + "HUD/logo.png"));
        logoOA.setSize(LOGO_SIZE);
        // The logo is placed by half its size, 100 and 30 pixels in from the panel's top-left
        // corner. getSize returns the size just set instantly, not the image's own size.
        logoOA.setPosition(new Point(worldWidthPixels + logoOA.getSize().width / 2, logoOA.getSize().height / 2));


        // TextHUDElement reads a font file and can throw. Any failure stops the rest of the layout
        // and is only printed, leaving later fields null.
        try {

            // Amber text
            String amberDisplayName = trimName(Configuration.getUUIDForIndex(0));
            headerAmber = new TextHUDElement(amberDisplayName,
                    new Point(worldWidthPixels + WIDTH_PADDING, logoOA.getPosition().y + logoOA.getSize().height), 22);
            headerAmber.setColor(Team.AMBER.getColor());
            headerAmber.setOutline(1, Color.WHITE);

            // Underline width allows 22 pixels per character, so a trimmed 13-character name gives
            // 286 pixels.
            underlineHeaderAmber = new DividerHUDElement(
                    new Point(worldWidthPixels + WIDTH_PADDING, headerAmber.getPosition().y + 10), 22,
                    amberDisplayName.length() * 22);
            underlineHeaderAmber.setColor(Color.WHITE);
            underlineHeaderAmber.setOutline(1, Color.WHITE);

            // The score line sits 42 pixels below the header's y: the 22-pixel header size plus 20
            // pixels of padding.
            scoreAmber = new TextHUDElement("Score: 0", new Point(worldWidthPixels + WIDTH_PADDING,
                    headerAmber.getPosition().y + headerAmber.getSize() + 20), 20);
            scoreAmber.setColor(Team.AMBER.getColor());
            scoreAmber.setOutline(1, Color.WHITE);

            // Blue text
            String blueDisplayName = trimName(Configuration.getUUIDForIndex(1));
            headerBlue = new TextHUDElement(trimName(blueDisplayName),
                    new Point(worldWidthPixels + WIDTH_PADDING, worldHeightPixels / 2 + 20), 22);
            headerBlue.setColor(Team.BLUE.getColor());
            headerBlue.setOutline(1, Color.WHITE);

            underlineHeaderBlue = new DividerHUDElement(
                    new Point(worldWidthPixels + WIDTH_PADDING, headerBlue.getPosition().y + 10), 22,
                    blueDisplayName.length() * 22);
            underlineHeaderBlue.setColor(Color.WHITE);
            underlineHeaderBlue.setOutline(1, Color.WHITE);

            scoreBlue = new TextHUDElement("Score: 0", new Point(worldWidthPixels + WIDTH_PADDING,
                    headerBlue.getPosition().y + headerBlue.getSize() + 20), 20);
            scoreBlue.setColor(Team.BLUE.getColor());
            scoreBlue.setOutline(1, Color.WHITE);

            // Creating unit health elements
            int baseY, baseX;

            // For the initial setup - create the HUD elements based on the starting units
            // provided
            for (Team team : new Team[]{Team.AMBER, Team.BLUE}) {
                // Rows start 20 pixels below the team's score line. For amber, the score at y 132
                // with size 20 puts row 0 at 172 and row i at 172 + 57 i, which is the 37-pixel
                // row height plus a 20-pixel gap.
                baseY = (team == Team.AMBER ? scoreAmber.getPosition().y + scoreAmber.getSize()
                        : scoreBlue.getPosition().y + scoreBlue.getSize()) + 20;
                baseX = worldWidthPixels + WIDTH_PADDING;

                // If there are units for a particular team, create HUD elements to display
                // their progress throughout the game
                int i = 0;
                // Rows are built once here from each team's units at this moment, and nothing in
                // this class adds rows afterwards.
                for (UnitServer unit : unitController.getTeamUnits(team)) {
                    Point statusLocation = new Point(baseX,
                            baseY + (UnitStatusCompositeHUDElement.TOTAL_HEIGHT) * i + (20 * i));
                    UnitStatusCompositeHUDElement unitStatusElement = new UnitStatusCompositeHUDElement(unit,
                            statusLocation);
                    unitStatusElements.add(unitStatusElement);
                    i++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A name longer than 13 characters keeps its first 11 characters and gains "..", so every
     * result has at most 13 characters; a 20-character id becomes 11 characters plus "..". The
     * result is uppercased.
     */
    private String trimName(String fullname) {
        if (fullname.length() > 13) {
            fullname = fullname.substring(0, 11) + "..";
        }

        return fullname.toUpperCase();
    }

    public void updateElements() {

        // Reads the running total every frame; nothing is updated if createElements failed before
        // the score fields were made.
        if (scoreBlue == null) {
            return;
        }
        // Totals are looked up by each team's player index, matching the 0 and 1 indexes used for
        // the names.
        scoreAmber.setText("Score: " + scoreKeeper.getTotal(Team.AMBER.getPlayerIndex()));
        scoreBlue.setText("Score: " + scoreKeeper.getTotal((Team.BLUE.getPlayerIndex())));
    }

    /**
     * The draw loop calls this each frame. It only changes text, because the elements draw as
     * separate observers.
     */
    @Override
    public void drawSubject(AWTContext awtContext) {
        updateElements();
    }
}

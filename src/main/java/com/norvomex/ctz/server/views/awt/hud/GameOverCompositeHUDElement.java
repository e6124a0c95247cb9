/*
 * Shows the end-of-match screen for a score keeper. flashOpen builds a blackout sprite at once,
 * then after 300 ms on a Timer thread builds the game-over text, the winner text and a glare, and
 * finally sets open. The instance registers with the AWT draw loop on construction, but
 * drawSubject does nothing until open is true. From then on, each call widens the glare toward 500
 * px and runs the two texts through a flash-then-fade sequence, game-over text first. The winner
 * comes from comparing the totals at index 0 (Amber) and index 1 (Blue).
 */
package com.norvomex.ctz.server.views.awt.hud;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.ColorInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.FloatInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;
import com.norvomex.game.scoring.ScoreKeeper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameOverCompositeHUDElement
        extends View<ScoreKeeper<CTZScoreEventType, CTZScoreEvent>, AWTContext> {

    /**
     * Final colour each text settles to after its white flash; filled in createGameOverElements.
     */
    private Map<TextHUDElement, Color> textHUDElementColorMap = new HashMap<>();
    private final int centerX;
    private final int centerY;

    // composite fields
    TextHUDElement gameOverMessage, victoryMessage, p0ScoreText, p1ScoreText;
    SpriteHUDElement blackOut, wideGlare, centerGlare;
    ColorInterpolator colorFlasher, colorFader;
    Color startColor = Color.BLACK, flashColor = Color.WHITE, gameOverEndColor = Color.LIGHT_GRAY,
            victoryColor = Color.LIGHT_GRAY, victoryOutlineColor = Color.WHITE;
    FloatInterpolator glareWidthInterpolator;

    String[] playerUUIDs;
    /**
     * Written by the Timer thread and read by the draw thread. Being volatile, it makes the
     * elements built before open = true visible once the draw thread sees it.
     */
    volatile boolean open;

    /**
     * Index 0 is the game-over text and 1 the victory text; 2 or more means the sequence is done.
     */
    int currentFlashingElementI = 0;
    /**
     * True while the current text moves toward flashColor, false while it fades to its map colour.
     */
    boolean currentElementIsFlashing = true;
    Dimension worldPixelSize;

    Timer delayOpenTimer;

    public GameOverCompositeHUDElement(ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scoreKeeper,
            int worldWidthTiles, int worldHeightTiles, String[] playerUUIDs) {
        super(scoreKeeper);

        // Both names are kept only if the first has at most 30 characters and the second at most
        // 15; otherwise both fall back to Amber and Blue. The array needs at least two non-null
        // entries.
        this.playerUUIDs =
                new String[] {
                    (playerUUIDs[0].length() <= 30 && playerUUIDs[1].length() <= 15)
                            ? playerUUIDs[0]
                            : "Amber",
                    (playerUUIDs[0].length() <= 30 && playerUUIDs[1].length() <= 15)
                            ? playerUUIDs[1]
                            : "Blue"
                };
        open = false;
        colorFlasher = new ColorInterpolator(0.3f, InterpolationType.SMOOTH);
        colorFader = new ColorInterpolator(0.1f, InterpolationType.LINEAR);
        centerX = (worldWidthTiles * Constants.TILE_SIZE_PIXELS) / 2;
        // The half-height is taken in whole tiles before scaling and then halved again, so centerY
        // sits near a quarter of the world height; for 15 tiles it is 7 * TILE_SIZE_PIXELS / 2.
        centerY = ((worldHeightTiles / 2) * Constants.TILE_SIZE_PIXELS) / 2;
        worldPixelSize =
                new Dimension(worldWidthTiles * Constants.TILE_SIZE_PIXELS, worldHeightTiles * Constants.TILE_SIZE_PIXELS);
        glareWidthInterpolator = new FloatInterpolator(30f, InterpolationType.LINEAR);
        AWTContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        if (open) {
            // update
            Dimension glareSize = wideGlare.getSize();
            // The width moves toward 500 px each frame, while the height stays at the 40 px set in
            // createGameOverElements.
            wideGlare.setSize(
                    new Dimension(
                            (int)
                                    (glareWidthInterpolator
                                                    .interpolate((float) glareSize.width, 500f)
                                                    .floatValue()
                                            * 1),
                            glareSize.height));
            if (currentFlashingElementI < 2) {
                TextHUDElement flashingElement =
                        currentFlashingElementI == 0 ? gameOverMessage : victoryMessage;
                Color targetColor =
                        currentElementIsFlashing
                                ? flashColor
                                : textHUDElementColorMap.get(flashingElement);
                ColorInterpolator colorInterpolator =
                        currentElementIsFlashing ? colorFlasher : colorFader;
                flashingElement.setColor(
                        colorInterpolator.interpolate(flashingElement.getColor(), targetColor));
                // Exact colour equality ends a phase. Flash-to-fade keeps the same element, and
                // fade-to-flash moves on to the next; the game-over text goes black, then white,
                // then its end colour, and then the victory text starts.
                if (flashingElement.getColor().equals(targetColor)) {
                    currentElementIsFlashing = !currentElementIsFlashing;
                    if (currentElementIsFlashing) currentFlashingElementI++;
                }
            }
        }
    }

    /**
     * The blackout is made at once; the text and glare are built 300 ms later on a Timer thread,
     * not the draw thread, and the timer then ends its thread.
     */
    public void flashOpen() {
        // The blackout is built before the timer starts, so it already exists when open can become
        // true.
        createBlackout();
        delayOpenTimer = new Timer();
        delayOpenTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        createGameOverElements();
                        delayOpenTimer.cancel();
                    }
                },
                300);
    }

    private void createBlackout() {
        blackOut =
                new SpriteHUDElement(
                        new Point(worldPixelSize.width / 2, worldPixelSize.height / 2),
                        new File(PathUtils.RESOURCES_DIR_PATH + "HUD/black.png"));
        blackOut.setSize(worldPixelSize);
    }

    private void createGameOverElements() {
        String winnerText = "DRAW";

        Team winTeam = Team.NONE;
        // Equal totals keep DRAW and Team.NONE, and victoryOutlineColor stays at its current field
        // value.
        if (subject.getTotal(0) > subject.getTotal(1)) {
            winnerText = getPluralName(playerUUIDs[0]) + " VICTORY";
            winTeam = Team.AMBER;
            victoryOutlineColor = Color.GRAY;
        } else if (subject.getTotal(0) < subject.getTotal(1)) {
            winnerText = getPluralName(playerUUIDs[1]) + " VICTORY";
            winTeam = Team.BLUE;
            victoryOutlineColor = Color.WHITE;
        }
        // The game-over text ends in the loser's colour and the victory text in the winner's.
        victoryColor = winTeam.getColor();
        gameOverEndColor = Team.opposite(winTeam).getColor();
        try {
            victoryMessage =
                    new TextHUDElement(
                            winnerText,
                            new Point(centerX, centerY + 60),
                            winnerText.length() > 20 ? 20 : 30);
            victoryMessage.setCentered(true);
            victoryMessage.setColor(new Color(0, 0, 0, 255));
            victoryMessage.setOutline(1, victoryOutlineColor);
            textHUDElementColorMap.put(victoryMessage, victoryColor);
            Random rnd = new Random();
            // One chance in 100 of the alternate text.
            String gameOverText = rnd.nextInt(100) == 0 ? "GG WP" : "GAME OVER";
            gameOverMessage = new TextHUDElement(gameOverText, new Point(centerX, centerY), 70);
            gameOverMessage.setColor(new Color(0, 0, 0, 255));
            gameOverMessage.setOutline(1, Color.DARK_GRAY);
            gameOverMessage.setCentered(true);
            textHUDElementColorMap.put(gameOverMessage, gameOverEndColor);
            wideGlare =
                    new SpriteHUDElement(
                            new Point(centerX, centerY),
                            new File(PathUtils.RESOURCES_DIR_PATH + "HUD/Glare_Flat.png"));
            // Starts 1 px wide; drawSubject widens it.
            wideGlare.setSize(new Dimension(1, 40));
            wideGlare.setLayer(991);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Left closed: only the blackout shows.
            return;
        }
        // Set only after every element exists, so drawSubject never reads them while they are
        // null.
        open = true;
    }

    private String getPluralName(String name) {
        // Case-insensitive check: Blues becomes Blues', and Amber becomes Amber's.
        return name.toLowerCase().endsWith("s") || name.toLowerCase().endsWith("z")
                ? (name + "'")
                : (name + "'s");
    }
}

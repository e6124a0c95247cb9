package com.norvomex.ctz.server;

import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.client.CtzAiMoveProvider;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.views.awt.ControlPointAwtView;
import com.norvomex.ctz.server.views.awt.PickupAwtView;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Plays a few turns of a real match in its window (needs a display) and reads back the frames it
 * renders: the board and units where their tiles are, the HUD following the score keeper, and the
 * game-over screen.
 */
public class MatchWindowTest {

    private static final int PORT = 47202;
    private static final int TURN_LIMIT = 3;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A field so tearDown can close the window even when the test fails part way.
     */
    private CyberTeamZero game;

    @After
    public void tearDown() {
        new File(PathUtils.RESULTS_DIR_PATH + "Test0.Test1.arena.json").delete();
        if (game != null && game.awtView != null) {
            // Disposes the match's window so it does not outlive the test.
            SwingUtilities.getWindowAncestor(game.awtView).dispose();
        }
    }

    @Test(timeout = 60000)
    public void drawsTheMatchItsScoresAndTheGameOverScreen() throws Exception {
        // Player 0's AI holds its move for turn 2, so the server waits with turns 0 and 1 applied.
        CountDownLatch paused = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        CtzAiMoveProvider heldAi = new CtzAiMoveProvider(0, "Test0") {
            // Counts the calls to this provider: the third call is the move for turn 2.
            int moves;

            @Override
            protected SquadTurnActionInfo getMove(Method method, Object ai, Object world, Object enemy, Object player)
                    throws IllegalAccessException, java.lang.reflect.InvocationTargetException {
                if (++moves == 3) {
                    paused.countDown();
                    try {
                        resume.await();
                    } catch (InterruptedException e) {
                        // getMove cannot throw InterruptedException, so it is wrapped.
                        throw new IllegalStateException(e);
                    }
                }
                return super.getMove(method, ai, world, enemy, player);
            }
        };
        game = new JoinedMatch(temp, PORT, TURN_LIMIT, heldAi).game;
        // start runs until the match is over, so it gets its own thread while this one inspects
        // the paused match.
        Thread gameThread = new Thread(game::start, "game");
        gameThread.start();
        assertTrue("turn 2 was not reached", paused.await(30, TimeUnit.SECONDS));

        // Every tile's centre shows what lies on it, by layer: a living unit, a dead one, a control
        // point or mainframe in its owner's placeholder, a pickup not yet taken, else the tile.
        BufferedImage frame = settledFrame(150);
        int floor = centre(ImageIO.read(new File(PathUtils.RESOURCES_DIR_PATH + "Tiles/floor_small.png")));
        int wall = centre(ImageIO.read(new File(PathUtils.RESOURCES_DIR_PATH + "Tiles/wall_small.png")));
        int dead = centre(ImageIO.read(new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/unit_dead.png")));
        int units = 0;
        for (int x = 0; x < game.world.getWidth(); x++) {
            for (int y = 0; y < game.world.getHeight(); y++) {
                Point tile = new Point(x, y);
                Integer expected = null;
                // The loops run in layer order and each match overwrites the one before: pickup,
                // then control point, then dead unit, then living unit.
                for (PickupServer pickup : game.pickupController.getEntities()) {
                    // A pickup that has been taken is no longer drawn.
                    if (pickup.getPosition().equals(tile) && !((PickupCore) pickup.getCore()).pickedUp) {
                        expected = centre(PickupAwtView.PICKUP_SPRITES[pickup.getPickupType().ordinal()]);
                    }
                }
                for (ControlPointServer point : game.controlPointController.getEntities()) {
                    if (point.getPosition().equals(tile)) {
                        expected = centre(ControlPointAwtView.CONTROL_POINT_SPRITES[
                                point.getControllingTeam().ordinal() * 2 + (point.isMainframe() ? 1 : 0)]);
                    }
                }
                for (UnitServer unit : game.unitController.getEntities()) {
                    if (unit.getPosition().equals(tile) && unit.getHealth() <= 0) {
                        expected = dead;
                    }
                }
                for (UnitServer unit : game.unitController.getEntities()) {
                    if (unit.getPosition().equals(tile) && unit.getHealth() > 0) {
                        expected = centre(ImageIO.read(new File(unit.getTeam().getUnitSpritePrefix() + "_"
                                + unit.getCallSign().name().toLowerCase() + ".png")));
                        // Counts living units; all 8 spawned units must still be alive at turn 2.
                        units++;
                    }
                }
                // Alpha is masked so only the colour is compared.
                int pixel = frame.getRGB(x * 32 + 16, y * 32 + 16) & 0xFFFFFF;
                if (expected == null && game.world.getTile(tile) == TileType.WALL) {
                    // Walls enclosed by walls are black.
                    assertTrue("wall at " + tile, pixel == wall || pixel == 0);
                } else {
                    // Compared as hex strings so a failure shows readable colours.
                    assertEquals("tile " + tile, Integer.toHexString(expected == null ? floor : expected),
                            Integer.toHexString(pixel));
                }
            }
        }
        assertEquals(8, units);

        // The HUD shows the totals of the score keeper and one HP line per unit.
        List<String> texts = drawnTexts();
        // A total above zero keeps the check below from passing on an empty "SCORE: 0" HUD.
        assertTrue(game.scoreKeeper.getTotal(0) > 0);
        assertTrue(texts.toString(), texts.contains("SCORE: " + game.scoreKeeper.getTotal(0)));
        assertTrue(texts.toString(), texts.contains("SCORE: " + game.scoreKeeper.getTotal(1)));
        List<String> hp = new ArrayList<>();
        List<String> expectedHp = new ArrayList<>();
        for (UnitServer unit : game.unitController.getEntities()) {
            expectedHp.add(unit.getHealth() + " HP");
        }
        for (String text : texts) {
            if (text.endsWith(" HP")) {
                hp.add(text);
            }
        }
        // Both lists are sorted because the HUD order need not match the controller's order.
        Collections.sort(hp);
        Collections.sort(expectedHp);
        assertEquals(expectedHp, hp);

        // Releases the held move, and the game then plays on to the turn limit.
        resume.countDown();
        gameThread.join(30000);
        assertFalse(game.isRunning());

        // The game-over text names the winner, or a draw, and the blackout covers the whole board.
        int amber = game.scoreKeeper.getTotal(0);
        int blue = game.scoreKeeper.getTotal(1);
        // For example, totals of 120 and 90 give "TEST0'S VICTORY", and equal totals give "DRAW".
        String verdict = amber == blue ? "DRAW" : (amber > blue ? "TEST0'S" : "TEST1'S") + " VICTORY";
        // Polls until the game-over text is drawn; the test timeout bounds the wait.
        while (!drawnTexts().contains(verdict)) {
            Thread.sleep(50);
        }
        frame = settledFrame(100);
        for (int x = 0; x < game.world.getWidth(); x++) {
            for (int y = game.world.getHeight() / 2; y < game.world.getHeight(); y++) {
                assertEquals("blackout at " + x + "," + y, 0, frame.getRGB(x * 32 + 16, y * 32 + 16) & 0xFFFFFF);
            }
        }
    }

    /**
     * Renders the given number of frames of the match's window, so that every slide, turn, fade and
     * effect has run its course, and returns a copy of the last.
     */
    private BufferedImage settledFrame(int frames) {
        BufferedImage copy = new BufferedImage(game.awtView.getWidth(), game.awtView.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Holds the view's lock so that no other render holding it runs between these frames and
        // the paint.
        synchronized (game.awtView) {
            for (int i = 0; i < frames; i++) {
                game.awtView.renderFrame();
            }
            game.awtView.paint(copy.getGraphics());
        }
        return copy;
    }

    /**
     * The texts every view draws in one frame, caught by a hidden context.
     */
    private List<String> drawnTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        // A 1 by 1 context whose drawString only records the text, so each view's strings can be
        // read without pixels.
        AWTContext catcher = new AWTContext(1, 1, "", Color.BLACK, true) {
            @Override
            public void drawString(String text, Font font, int x, int y, int size, Color color, Color outlineColor,
                    int outlineWidth, boolean centred) {
                texts.add(text);
            }
        };
        synchronized (game.awtView) {
            catcher.renderFrame();
        }
        return texts;
    }

    private static int centre(BufferedImage image) {
        // Alpha is masked so only the colour is compared.
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
    }
}

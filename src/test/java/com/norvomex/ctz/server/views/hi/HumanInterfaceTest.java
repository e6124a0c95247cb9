/*
 * Drives human squads on the arena map by sending real mouse events to a shown AWTContext. Each
 * test gets a fresh world, pickups and both teams' units from setUp, and the window is closed in
 * tearDown. wireHuman links a HumanInterface and a SettableMoveProvider in both directions. The
 * interface only accepts input after requestMove reaches it, so openMenuAndChoose keeps
 * right-clicking until a popup appears. The tests then check either the move handed to the
 * provider after End Turn, or which of two interfaces sharing one context gets a click.
 */
package com.norvomex.ctz.server.views.hi;

import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.controllers.PickupController;
import com.norvomex.ctz.server.controllers.UnitController;
import com.norvomex.ctz.server.mapping.BitmapWorldProvider;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.move.SettableMoveProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Plays a human squad on the arena map with mouse events on a shown AWTContext (needs a display).
 */
public class HumanInterfaceTest {
    private WorldServer world;
    private UnitController unitController;
    private AWTContext context;

    @Before
    public void setUp() throws Exception {
        // The side is set first so every game object built below sees the test side.
        Side.setCurrentSide(Side.TEST);
        // Built as CyberTeamZero.start builds the match.
        world = new WorldServer(new BitmapWorldProvider(PathUtils.MAPS_DIR_PATH + "arena.png"));
        PickupController pickupController = new PickupController();
        // Each pickup core is wrapped and registered before the unit controller is built with this
        // pickup controller.
        for (PickupCore pickupCore : world.getPickupCores()) {
            pickupController.addEntity(new PickupServer(pickupCore));
        }
        unitController = new UnitController(world, pickupController);
        // Runs once for each player index, 0 and 1. Every call sign gets a unit at the spawn point
        // chosen by the call sign's ordinal.
        for (int i = 0; i < 2; i++) {
            for (UnitCallSign callSign : UnitCallSign.values()) {
                UnitCore unitCore = new UnitCore(Team.fromPlayerIndex(i), callSign);
                unitCore.setPosition(world.getSpawnPoint(Team.fromPlayerIndex(i), callSign.ordinal()));
                unitController.addEntity(new UnitServer(unitCore), true);
            }
        }
        // Tiles are 32 pixels. For a 20x15 world the window is 20*32+220 = 860 wide and max(15,
        // 25)*32+32 = 832 high.
        context = new AWTContext(world.getWidth() * 32 + 220, Math.max(world.getHeight(), 25) * 32 + 32,
                "HumanInterfaceTest", Color.BLACK, false);
    }

    @After
    public void tearDown() {
        // The context sits in a window, so disposing that ancestor closes it before the next test
        // opens a new one.
        SwingUtilities.getWindowAncestor(context).dispose();
    }

    @Test
    public void endTurnHandsQueuedActionsToMoveProvider() throws Exception {
        // requestMove enables the amber interface, which makes its units' menus available.
        SettableMoveProvider<SquadTurnActionInfo> moveProvider = wireHuman(Team.AMBER);
        moveProvider.requestMove(null, 0);

        Point delta = unit(Team.AMBER, UnitCallSign.DELTA);
        // The target is one tile right of and one tile below delta.
        Point target = delta.add(new Point(1, 1));
        openMenuAndChoose(delta, "Move");
        // With Move chosen, a left click on a tile sets it as the target.
        click(target, MouseEvent.BUTTON1);
        openMenuAndChoose(delta, "End Turn");

        moveProvider.waitForMove(5000);
        SquadTurnActionInfo move = moveProvider.getAndClearMove();
        assertEquals(UnitAction.MOVE, move.getAction(UnitCallSign.DELTA.ordinal()));
        assertEquals(target, move.getTarget(UnitCallSign.DELTA.ordinal()));
        // Alpha was given no order, so it carries no action in the submitted move.
        assertNull(move.getAction(UnitCallSign.ALPHA.ordinal()));
    }

    @Test
    public void otherPlayersClickIsIgnoredWhileOneHoldsTheInput() throws Exception {
        // Both interfaces share one context and unit controller, so they see the same clicks.
        wireHuman(Team.AMBER).requestMove(null, 0);
        wireHuman(Team.BLUE).requestMove(null, 0);
        Point amber = unit(Team.AMBER, UnitCallSign.ALPHA);
        openMenuAndChoose(amber, "Standby");
        openMenuAndChoose(unit(Team.BLUE, UnitCallSign.ALPHA), "Move");

        // Blue is choosing a target: amber's click only releases blue's hold, the next one counts.
        click(amber, MouseEvent.BUTTON3);
        // An empty selected path means no popup menu is open.
        assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length);
        click(amber, MouseEvent.BUTTON3);
        assertEquals(1, MenuSelectionManager.defaultManager().getSelectedPath().length);
    }

    /**
     * The provider calls the interface back when a move is requested, and the interface hands its
     * finished move to the provider.
     */
    private SettableMoveProvider<SquadTurnActionInfo> wireHuman(Team team) {
        // Wired as CyberTeamZero.start wires a human player.
        HumanInterface humanInterface = new HumanInterface(unitController, context, team, world);
        SettableMoveProvider<SquadTurnActionInfo> moveProvider =
                new SettableMoveProvider<>(team.getPlayerIndex());
        moveProvider.setCallback(humanInterface);
        humanInterface.setMoveProvider(moveProvider);
        return moveProvider;
    }

    private Point unit(Team team, UnitCallSign callSign) {
        // The team's unit array is indexed by call sign ordinal.
        return unitController.getTeamUnits(team)[callSign.ordinal()].getPosition();
    }

    /**
     * Presses and releases the button over the tile; a right press is the popup trigger, as on Linux.
     */
    private void click(Point tile, int button) throws Exception {
        // invokeAndWait runs the events on the event dispatch thread and returns only when they
        // are handled, so the checks that follow see their effect.
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // The pixel is the middle of the tile: tile (3, 2) becomes (112, 80). The
                // popup-trigger flag is set only on the press of BUTTON3.
                context.dispatchEvent(new MouseEvent(context, id, System.currentTimeMillis(), 0,
                        tile.getX() * 32 + 16, tile.getY() * 32 + 16, 1,
                        id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
            }
        });
    }

    /**
     * Right-clicks the unit until its menu opens (the interface is enabled once the move provider's
     * request reaches it), then clicks the item as Swing does: the menu closes, the item fires.
     */
    private void openMenuAndChoose(Point unit, String text) throws Exception {
        // Up to 250 tries with a 20 ms pause between them gives the interface about five seconds
        // to become enabled.
        for (int i = 0; i < 250; i++) {
            click(unit, MouseEvent.BUTTON3);
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            if (path.length > 0) {
                for (Component item : ((JPopupMenu) path[0]).getComponents()) {
                    if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
                        SwingUtilities.invokeAndWait(() -> {
                            // The menu is closed before the item fires, matching the order Swing
                            // uses when an item is clicked.
                            MenuSelectionManager.defaultManager().clearSelectedPath();
                            ((JMenuItem) item).doClick(0);
                        });
                        return;
                    }
                }
                // An open menu without the item fails at once instead of retrying.
                fail("no menu item " + text);
            }
            Thread.sleep(20);
        }
        fail("no menu opened at " + unit);
    }
}

/*
 * Lets a human player choose each friendly unit's action with the mouse in the AWT view, then
 * submits the squad's turn. A popup-trigger click on a friendly unit rebuilds simulated copies of
 * the units and opens an ActionPopupMenu. The menu calls onActionSelected, which places animated
 * cursors on valid targets and a reticle. A left-button release on one of those targets then
 * applies the action through the selected FriendlyUnit. End Turn gathers every server unit's
 * queued action and target into a SquadTurnActionInfo for the move provider. A static activeUI id
 * keeps interfaces that share a context from handling the same click.
 */
package com.norvomex.ctz.server.views.hi;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.EnemyUnit;
import com.norvomex.ctz.objects.FriendlyUnit;
import com.norvomex.ctz.objects.World;
import com.norvomex.ctz.objects.enums.ActivateShieldResult;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.PickupResult;
import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.server.controllers.UnitController;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.views.awt.hud.SpriteHUDElement;
import com.norvomex.ctz.server.views.awt.hud.TextHUDElement;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.files.PathUtils;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.move.IMoveRequestCallback;
import com.norvomex.move.SettableMoveProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HumanInterface extends View<UnitController, AWTContext>
        implements IActionSelectedCallback, IMoveRequestCallback<SquadTurnActionInfo> {
    /**
     * Set by onMoveRequested and cleared by onEndTurnSelected; while it is false, popup clicks
     * open no menu.
     */
    private boolean enabled;

    private AWTContext context;
    private Team team;
    /**
     * Cursor sprites for the current action's valid targets; null until onActionSelected first
     * runs.
     */
    private List<SpriteHUDElement> possibleActionCursors;
    private SpriteHUDElement reticle;
    /**
     * Valid target tiles per unit, filled by generateActionCursors. trySelectTarget and
     * updateReticle look up the selected unit here.
     */
    private Map<FriendlyUnit, List<Point>> possibleActionTargets;
    private WorldServer world;
    /**
     * Rebuilt before every menu. simFriendlies[i] wraps the core of serverFriendlyUnits[i].
     * Opening the menu indexes serverFriendlyUnits by call-sign ordinal, so that array is expected
     * in call-sign order.
     */
    private FriendlyUnit[] simFriendlies;
    private EnemyUnit[] simEnemies;
    private UnitServer[] serverFriendlyUnits;
    private UnitController unitController;
    /**
     * True from choosing a non-null action until a target is set or the choice is cancelled; the
     * reticle follows the mouse only while it is true.
     */
    private boolean selectingTarget;
    private FriendlyUnit selectedUnit;
    private UnitAction selectedAction;
    private SettableMoveProvider<SquadTurnActionInfo> moveProvider;

    /**
     * Static, so every instance shares it. A value of -1 means no interface holds the mouse; any
     * other value is the id of the interface that does. Clicks are ignored by every other id while
     * it is held.
     */
    private static volatile int activeUI;
    private int id;
    /**
     * Serializes click handling within this instance only.
     */
    private final Object lock;

    /**
     * Name and value of the check result for the tile under the mouse; drawSubject shows the value
     * beside the reticle.
     */
    private String errorResultClass;
    private String errorResultValue;
    private Font font;

    public HumanInterface(UnitController subject, AWTContext context, Team team,
            WorldServer world) {
        super(subject);
        this.context = context;
        this.team = team;
        this.world = world;
        possibleActionTargets = new HashMap<FriendlyUnit, List<Point>>();
        lock = new Object();
        // The player index also serves as this interface's id in activeUI.
        id = team.getPlayerIndex();
        unitController = subject;

        // If the font fails to load, the error is printed and font stays null.
        try {
            font = TextHUDElement.getFont();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FontFormatException e) {
            e.printStackTrace();
        }


        // Each new instance clears any hold left by an earlier one.
        activeUI = -1;

        context.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                click(e, true);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                click(e, false);
            }

            private void click(MouseEvent e, boolean released) {
                synchronized (lock) {
                    // Skips the click when another interface holds the mouse or another listener
                    // already consumed the event.
                    if (activeUI != id && activeUI != -1 || e.isConsumed()) {
                        return;
                    }
                    // A second press from the owning interface releases the hold before it is
                    // handled; consuming it keeps the other interface from handling it too.
                    if (activeUI == id && !released) {
                        activeUI = -1;
                        e.consume();
                    }

                    // Which event is the popup trigger depends on the platform: some report it on
                    // press, others on release. Both are passed through for that reason.
                    if (e.isPopupTrigger()) {
                        createActionPop(e);
                    } else if (selectingTarget && e.getButton() == MouseEvent.BUTTON1 && released) {
                        activeUI = id;
                        trySelectTarget(mousePosToTile(e));
                    }
                }
            }
        });
        context.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Motion only moves the reticle while a target is being chosen.
                if (selectingTarget) {
                    updateReticle(e);
                }
            }
        });
        AWTContext.registerDrawLoopObserver(this);
    }

    /**
     * Must be set before End Turn, which hands the squad's actions to this provider.
     */
    public void setMoveProvider(SettableMoveProvider<SquadTurnActionInfo> moveProvider) {
        this.moveProvider = moveProvider;
    }

    private void trySelectTarget(Point target) {
        // A click on a tile outside the selected unit's target list is ignored, and target choice
        // stays active.
        if (possibleActionTargets.get(selectedUnit).contains(target)) {
            setActionTarget(target);
        }
    }

    private void updateReticle(MouseEvent e) {
        Point mousePos = new Point(e.getX(), e.getY());
        // Snaps the reticle to the centre of the tile under the mouse. With 32-pixel tiles, mouse
        // x 70 gives 70 - 6 = 64, plus half a tile.
        reticle.setPosition(mousePos
                .subtract(new Point(mousePos.getX() % Constants.TILE_SIZE_PIXELS, mousePos.getY() % Constants.TILE_SIZE_PIXELS))
                .add(Constants.HALF_TILE).asAWTPoint(), false);

        // Frame 0 marks a valid target tile; frame 1 marks any other tile.
        if (possibleActionTargets.get(selectedUnit).contains(mousePosToTile(e))) {
            reticle.setFrameIndex(0);
        } else {
            reticle.setFrameIndex(1);
        }
        // Reset on every move, so a result from an earlier tile is not shown. Cases that find
        // nothing leave an empty value, which drawSubject skips.
        errorResultClass = "";
        errorResultValue = "";
        Point tilePos = mousePosToTile(e);

        switch (selectedAction) {
            case MOVE:
                errorResultClass = MoveResult.class.getSimpleName();
                Direction moveDir = Direction.fromTo(selectedUnit.getPosition(), tilePos);
                // A move result is checked only within Chebyshev distance 1, meaning the unit's
                // tile and its eight neighbours. From (3,3), the tile (5,4) is at distance 2 and
                // shows nothing.
                errorResultValue = PointUtils.chebyshevDistance(tilePos,
                        selectedUnit.getPosition()) <= 1 ? selectedUnit.checkMove(moveDir).toString()
                        : "";
                break;
            case SHOOT:
                errorResultClass = ShotResult.class.getSimpleName();
                // Shows the shot check only when an enemy stands on the hovered tile.
                for (EnemyUnit enemy : simEnemies) {
                    if (enemy.getPosition().equals(tilePos)) {
                        errorResultValue = selectedUnit.checkShotAgainstEnemy(enemy).toString();
                    }
                }
                break;
            case PICK_UP:
                errorResultClass = PickupResult.class.getSimpleName();
                // Only the unit's own tile gets a real check; every other tile reports
                // NO_PICK_UP_ATTEMPTED. The shield case follows the same rule.
                errorResultValue =
                        tilePos.equals(selectedUnit.getPosition()) ? selectedUnit.checkPickupResult().toString()
                                : PickupResult.NO_PICK_UP_ATTEMPTED.toString();
                break;
            case ACTIVATE_SHIELD:
                errorResultClass = ActivateShieldResult.class.getSimpleName();
                errorResultValue = tilePos.equals(selectedUnit.getPosition()) ? selectedUnit.checkShieldActivation().toString() : ActivateShieldResult.NO_SHIELD_ACTIVATION_ATTEMPTED.toString();
        }
    }

    @Override
    public void drawSubject(AWTContext context) {
        // setActionTarget shrinks the reticle to 1x1 instead of removing it. The reticle is
        // destroyed here only once its reported width has reached 1.
        if (!selectingTarget && reticle != null) {
            if (reticle.getSize().width == 1) {
                reticle.destroy();
                reticle = null;
            }
        } else if (selectingTarget && errorResultValue != null && errorResultValue.length() > 0) {
            // The text is placed at the reticle's x and half a reticle height below its y.
            context.drawString(errorResultValue, font, reticle.getPosition().x,
                    reticle.getPosition().y + reticle.getSize().height / 2, 20,
                    Color.darkGray, Color.white, -2, true);
        }
    }

    private void createActionPop(MouseEvent e) {
        // Menus open only while a move is requested.
        if (!enabled) {
            return;
        }
        // Opening a new menu abandons any unfinished target choice for the previous unit.
        if (selectingTarget) {
            cancelTargetSelection();
        }
        // Simulated units are rebuilt from the server units' cores before every menu, so the
        // checks use current state.
        regenerateSimFriendlyUnits();
        selectedUnit = getUnitAtTile(mousePosToTile(e));

        // Empty tiles and dead units open no menu and leave activeUI unchanged.
        if (selectedUnit == null || selectedUnit.getHealth() <= 0) {
            return;
        }
        // Claims the mouse for this interface while the menu is open.
        activeUI = id;

        ActionPopupMenu menu =
                new ActionPopupMenu(selectedUnit.getCallSign(), selectedUnit, this,
                        serverFriendlyUnits[selectedUnit.getCallSign().ordinal()]);
        menu.show(context, e.getX(), e.getY());
    }

    private void regenerateSimFriendlyUnits() {
        // Enemies are built first because every FriendlyUnit and its World receive the same
        // simEnemies array.
        UnitServer[] enemies = unitController.getTeamUnits(Team.opposite(team));
        simEnemies = new EnemyUnit[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            simEnemies[i] = new EnemyUnit(enemies[i].getCore());
        }
        serverFriendlyUnits = unitController.getTeamUnits(team);
        simFriendlies = new FriendlyUnit[serverFriendlyUnits.length];
        for (int i = 0; i < serverFriendlyUnits.length; i++) {
            simFriendlies[i] =
                    new FriendlyUnit(serverFriendlyUnits[i].getCore(), world.getCore(),
                            new World(world.getCore(), simEnemies), simEnemies);
        }
        // Each simulated friendly then gets the full friendly array in its private friendlies
        // field through reflection; a missing field only prints a stack trace.
        setPrivateFriendliesField(simFriendlies);
    }

    private void cancelTargetSelection() {
        // Puts the unit on standby first. setActionTarget(null) skips the action but clears
        // cursors and targets, shrinks the reticle and releases activeUI, so the cleanup below
        // works on already-emptied lists.
        selectedUnit.standby();
        setActionTarget(null);

        for (SpriteHUDElement actionCursor : possibleActionCursors) {
            actionCursor.destroy();
        }
        possibleActionCursors.clear();
        possibleActionTargets.clear();
        reticle.destroy();
        reticle = null;
        selectingTarget = false;
        selectedUnit = null;
    }

    private FriendlyUnit getUnitAtTile(Point tilePos) {
        // Linear search that returns the first friendly on the tile, or null.
        for (int i = 0; i < simFriendlies.length; i++) {
            if (simFriendlies[i].getPosition().equals(tilePos)) {
                return simFriendlies[i];
            }
        }
        return null;
    }

    private Point mousePosToTile(MouseEvent e) {
        // Integer division maps pixels to a tile; with 32-pixel tiles, x 70 falls in column 2.
        return new Point(e.getX() / Constants.TILE_SIZE_PIXELS, e.getY() / Constants.TILE_SIZE_PIXELS);
    }

    private Point tilePosToRelativeScreenPos(Point position) {
        // Converts the other way, from tile to pixel centre: column 2 gives 2 tile widths plus
        // half a tile.
        return position.scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE);
    }

    @Override
    public void onActionSelected(FriendlyUnit unit, UnitAction selectedAction) {
        this.selectedAction = selectedAction;

        // Cursors are generated first. For a null (Standby) action this only records an empty
        // target list and returns no cursors.
        possibleActionCursors = generateActionCursors(unit, selectedAction);
        if (selectedAction != null) {
            // The reticle starts at the centre of the unit's tile with a 32x32 size; mouse motion
            // moves it from there.
            reticle = new SpriteHUDElement(tilePosToRelativeScreenPos(unit.getPosition()).asAWTPoint(),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/reticle.png"),
                    new File(PathUtils.RESOURCES_DIR_PATH + "HUD/reticle_invalid.png"));
            reticle.setSize(new Dimension(32, 32), false);
            selectingTarget = true;
        } else {
            // Standby needs no target, so the unit goes on standby and the hold is released at
            // once.
            selectedUnit.standby();
            selectedUnit = null;
            activeUI = -1;
        }
    }

    private List<SpriteHUDElement> generateActionCursors(FriendlyUnit unit,
            UnitAction selectedAction) {
        Point startPos = tilePosToRelativeScreenPos(unit.getPosition());
        List<SpriteHUDElement> cursors = new ArrayList<SpriteHUDElement>();
        List<Point> possibleActionTargetsForUnit = new ArrayList<Point>();
        // The list is stored before it is filled, so the map has an entry for the unit even for
        // Standby or when no target is valid.
        possibleActionTargets.put(unit, possibleActionTargetsForUnit);
        if (selectedAction == null) {
            return cursors;
        }

        switch (selectedAction) {
            case MOVE:
                // Every direction whose move check is valid adds the neighbouring tile as a
                // target.
                for (Direction dir : Direction.values()) {
                    if (unit.checkMove(dir) == MoveResult.MOVE_VALID) {
                        Point target = dir.movePoint(unit.getPosition());
                        possibleActionTargetsForUnit.add(target);
                        cursors.add(createActionCursor(startPos, tilePosToRelativeScreenPos(target)));
                    }
                }
                break;
            case SHOOT:
                for (EnemyUnit enemy : simEnemies) {
                    if (unit.checkShotAgainstEnemy(enemy) == ShotResult.CAN_HIT_ENEMY) {
                        possibleActionTargetsForUnit.add(enemy.getPosition());
                        cursors.add(createActionCursor(startPos,
                                tilePosToRelativeScreenPos(enemy.getPosition())));
                    }
                }
                break;
            case PICK_UP:
                // Pickup and shield target only the unit's own tile, so the cursor starts and ends
                // on the unit.
                if (unit.checkPickupResult() == PickupResult.PICK_UP_VALID) {
                    possibleActionTargetsForUnit.add(unit.getPosition());
                    cursors.add(createActionCursor(startPos,
                            startPos));
                }
                break;
            case ACTIVATE_SHIELD:
                if (unit.checkShieldActivation() == ActivateShieldResult.SHIELD_ACTIVATION_VALID) {
                    possibleActionTargetsForUnit.add(unit.getPosition());
                    cursors.add(createActionCursor(startPos, startPos));
                }
        }
        return cursors;
    }

    private SpriteHUDElement createActionCursor(Point startPos, Point targetPos) {
        // Each cursor starts at the unit's tile at 1x1 size. It is then given the target position
        // and a 32x32 size with interpolation constant 0.4.
        SpriteHUDElement cursor =
                new SpriteHUDElement(startPos.asAWTPoint(),
                        new File(PathUtils.RESOURCES_DIR_PATH + "HUD/possible_move.png"));
        cursor.setPositionInterpolationConstant(0.4f);
        cursor.setPosition(targetPos.asAWTPoint(), false);
        cursor.setSize(new Dimension(1, 1));
        cursor.setSize(new Dimension(32, 32), false);
        return cursor;
    }

    @Override
    public void onEndTurnSelected() {
        // Abandons any half-made target choice before submitting.
        if (selectingTarget) {
            cancelTargetSelection();
        }
        possibleActionTargets.clear();
        SquadTurnActionInfo turnActionInfo = new SquadTurnActionInfo();
        // Each server unit's queued action and target go into the slot for its call-sign ordinal.
        for (UnitServer unit : this.serverFriendlyUnits) {
            turnActionInfo.setAction(unit.getCallSign().ordinal(), unit.getNextAction(),
                    unit.getNextActionTarget());
        }
        // Handing over the move ends this player's input; menus stay closed until onMoveRequested
        // runs again.
        moveProvider.setMove(turnActionInfo);
        activeUI = -1;
        enabled = false;
    }

    private void setPrivateFriendliesField(FriendlyUnit[] friendlies) {
        try {
            Field field = FriendlyUnit.class.getDeclaredField("friendlies");
            field.setAccessible(true);
            for (FriendlyUnit unit : friendlies) {
                field.set(unit, friendlies);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setActionTarget(Point actionTarget) {
        // Removes every cursor and all stored targets before acting, so the next action starts
        // from an empty map.
        for (SpriteHUDElement cursor : possibleActionCursors) {
            cursor.destroy();
        }
        possibleActionCursors.clear();
        possibleActionTargets.clear();
        // A null target, as passed by cancelTargetSelection, skips the action but still runs the
        // cleanup below.
        if (selectedAction != null && actionTarget != null) {
            switch (selectedAction) {
                case MOVE:
                    selectedUnit.move(actionTarget);
                    break;
                case SHOOT:
                    // Shoots only the first enemy found on the target tile.
                    for (EnemyUnit enemy : simEnemies) {
                        if (enemy.getPosition().equals(actionTarget)) {
                            selectedUnit.shootAt(enemy);
                            break;
                        }
                    }
                    break;
                case PICK_UP:
                    selectedUnit.pickupItemAtPosition();
                    break;
                case ACTIVATE_SHIELD:
                    selectedUnit.activateShield();
                    break;
            }
        }
        // The reticle is shrunk here rather than destroyed; drawSubject removes it once its width
        // reaches 1.
        reticle.setSize(new Dimension(1, 1), false);

        selectingTarget = false;
        selectedUnit = null;
        activeUI = -1;
    }

    @Override
    public void onMoveRequested(int playerIndex,
            SettableMoveProvider<SquadTurnActionInfo> moveProvider, GameState state) {
        // Only re-enables input. The provider passed here is not stored; End Turn uses the one
        // given to setMoveProvider.
        enabled = true;
    }
}

package com.norvomex.ctz.server;

import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.communication.sides.Side;
import com.norvomex.config.MatchConfig;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.WorldCollisionCache;
import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.controllers.ControlPointController;
import com.norvomex.ctz.server.controllers.PickupController;
import com.norvomex.ctz.server.controllers.PlayerController;
import com.norvomex.ctz.server.controllers.UnitController;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.ctz.server.turnphases.RespawnTurnPhase;
import com.norvomex.ctz.server.views.awt.hud.GameOverCompositeHUDElement;
import com.norvomex.files.PathUtils;
import com.norvomex.game.GameState;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * A server-side match on a small text map, with its world, pickups, units and control points made
 * and joined in the order CyberTeamZero.start makes them. Each turn runs CyberTeamZero.doTurn, with
 * the orders given through {@link #order} standing in for the players' moves.
 */
public class ArenaFixture {

    /**
     * The map name the game's result is saved under if a test plays a match to its end.
     */
    public static final String MAP_NAME = "testarena";

    public final CyberTeamZero game;
    public final UnitController units;
    public final ControlPointController controlPoints;

    /**
     * The moves handed to the game each turn, by player index. A null entry is a missed turn.
     */
    private SquadTurnActionInfo[] orders = new SquadTurnActionInfo[2];

    /**
     * Rows of the map, y from the top: '#' a wall, '.' floor; 'A' to 'D' the amber units ALPHA to
     * DELTA and 'a' to 'd' the blue ones, each standing on its spawn point (all eight are needed);
     * 'O' a neutral control point, 'M' and 'm' the amber and blue mainframes; '+' a repair kit,
     * '*' a shield and '%' a scatter gun.
     */
    public ArenaFixture(int turnLimit, String... rows) {
        Side.setCurrentSide(Side.TEST);
        // The respawn timers are static and keyed by unit (equal by team and call sign), so a game
        // started in the same JVM as an earlier one drops that game's timers, as a new server would.
        try {
            // Found by reflection because the field is private to RespawnTurnPhase.
            Field respawnTimer = RespawnTurnPhase.class.getDeclaredField("respawnTimer");
            respawnTimer.setAccessible(true);
            ((Map<?, ?>) respawnTimer.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // MATCH_CONFIG is static, so each fixture replaces it and no settings carry over from an
        // earlier test; MAP_NAME also names the result file.
        Configuration.MATCH_CONFIG = new MatchConfig();
        Configuration.MATCH_CONFIG.setMapName(MAP_NAME);
        Configuration.MATCH_CONFIG.setTurnLimit(turnLimit);

        // All rows are taken to be as long as the first.
        CTZTileWorld core = new CTZTileWorld(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                Point point = new Point(x, y);
                core.tiles[x][y] = c == '#' ? TileType.WALL : TileType.FLOOR;
                if ("ABCD".indexOf(c) >= 0) {
                    // The letter's offset is the call sign's index: 'C' - 'A' = 2, CHARLIE.
                    core.createSpawn(Team.AMBER, point, UnitCallSign.values()[c - 'A']);
                } else if ("abcd".indexOf(c) >= 0) {
                    core.createSpawn(Team.BLUE, point, UnitCallSign.values()[c - 'a']);
                } else if (c == 'O' || c == 'M' || c == 'm') {
                    core.createControlPoint(point, c == 'O' ? Team.NONE : c == 'M' ? Team.AMBER : Team.BLUE);
                } else if (c == '+' || c == '*' || c == '%') {
                    core.createPickup(point, c == '+' ? PickupType.REPAIR_KIT
                            : c == '*' ? PickupType.SHIELD : PickupType.WEAPON_SCATTER_GUN);
                }
            }
        }
        core.setCollisionCache(WorldCollisionCache.createCache(core));

        // Moves come from the playerController set below, not through this server.
        game = CyberTeamZero.init(new boolean[]{false, false}, new CommunicationServer<>(0, 0, null, null, null));
        // The objects are made by hand in dependency order: pickups first, since UnitController
        // takes their controller, and units before control points, which take the units.
        game.world = new WorldServer(core);
        game.pickupController = new PickupController();
        for (PickupCore pickupCore : core.getPickupCores()) {
            game.pickupController.addEntity(new PickupServer(pickupCore));
        }
        units = new UnitController(game.world, game.pickupController);
        for (Team team : new Team[]{Team.AMBER, Team.BLUE}) {
            for (UnitCallSign callSign : UnitCallSign.values()) {
                UnitCore unitCore = new UnitCore(team, callSign);
                // Each unit starts on its own spawn point, so all eight letters must be on the
                // map.
                unitCore.setPosition(core.getSpawnPoint(team, callSign.ordinal()));
                units.addEntity(new UnitServer(unitCore), false);
            }
        }
        controlPoints = new ControlPointController(units);
        for (ControlPointCore controlPointCore : core.getControlPointCores()) {
            // All eight units are in the controller by now, so each control point gets all of
            // them.
            controlPoints.addEntity(new ControlPointServer(controlPointCore, game.world, units.getEntities()));
        }
        game.unitController = units;
        game.controlPointController = controlPoints;
        // One missed-turn count per player, starting at zero.
        game.missedTurns = new int[2];
        game.playerController = new PlayerController(null, 0, 0) {
            @Override
            public SquadTurnActionInfo[] getNextMoves(GameState<CTZTileWorld, UnitCore[]> state) {
                // A shallow copy: the game gets its own array, but the SquadTurnActionInfo objects
                // in it are the fixture's.
                return orders.clone();
            }
        };
        // Console drawing is thrown away.
        game.consoleView = new ConsoleContext(new PrintStream(OutputStream.nullOutputStream()));
        game.gameOverCompositeHUDElement = new GameOverCompositeHUDElement(game.scoreKeeper,
                core.getWidth(), core.getHeight(), new String[]{"Test0", "Test1"});
    }

    /**
     * The unit with the given map letter.
     */
    public UnitServer unit(char letter) {
        Team team = Character.isUpperCase(letter) ? Team.AMBER : Team.BLUE;
        // Indexing by letter relies on each team's units being added in call-sign order above: 'c'
        // - 'a' = 2, CHARLIE.
        return units.getTeamUnits(team)[Character.toLowerCase(letter) - 'a'];
    }

    public UnitCore core(char letter) {
        return unit(letter).getCore();
    }

    /**
     * Gives the unit its action for the coming turns, until {@link #turn} clears the orders.
     */
    public void order(char letter, UnitAction action, int x, int y) {
        UnitServer unit = unit(letter);
        // Each player's orders go into one SquadTurnActionInfo, slotted by call sign.
        int player = unit.getTeam().getPlayerIndex();
        if (orders[player] == null) {
            orders[player] = new SquadTurnActionInfo();
        }
        orders[player].setAction(unit.getCallSign().ordinal(), action, new Point(x, y));
    }

    /**
     * Plays one turn with the given orders, then clears them.
     */
    public void turn() {
        game.doTurn();
        // A player who gets no order before the next turn then has a null entry, which is a missed
        // turn.
        orders = new SquadTurnActionInfo[2];
    }

    public ControlPointServer controlPoint() {
        // The first control point in the order getControlPointCores gave them.
        return controlPoints.getEntities()[0];
    }

    /**
     * The points the team has scored with events of the given type.
     */
    public int points(Team team, CTZScoreEventType type) {
        game.scoreKeeper.getTotal(team.getPlayerIndex());
        int points = 0;
        for (CTZScoreEvent event : game.scoreKeeper.getEvents(team.getPlayerIndex())) {
            if (event.getScoreEventType() == type) {
                points += event.getPointWorth();
            }
        }
        return points;
    }

    /**
     * The file the game's result is saved to when a match played here ends.
     */
    public static File resultFile() {
        // With the HUD names above this is RESULTS_DIR_PATH + "Test0.Test1.testarena.json".
        return new File(PathUtils.RESULTS_DIR_PATH + "Test0.Test1." + MAP_NAME + ".json");
    }
}

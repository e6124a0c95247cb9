/*
 * Runs one two-player match on the server as a turn-based game. init stores a single static
 * instance so the static helpers can reach the current turn, score keeper and effect manager from
 * other classes. start loads the map named in the config and builds pickups, units and control
 * points. It then sends the world to both players and, when a GUI or recording is wanted, sets up
 * the AWT window and human interfaces before handing over to the base class. Each doTurn gathers
 * moves, fills in empty ones for silent players and applies them, then updates control points and
 * ends the match on an elimination, a double wipeout or the turn limit.
 */
package com.norvomex.ctz.server;

import com.norvomex.ExitCode;
import com.norvomex.TurnBasedGame;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.ctz.Constants;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.mapping.WorldTileContainer;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.controllers.ControlPointController;
import com.norvomex.ctz.server.controllers.PickupController;
import com.norvomex.ctz.server.controllers.PlayerController;
import com.norvomex.ctz.server.controllers.UnitController;
import com.norvomex.ctz.server.mapping.BitmapWorldProvider;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.ctz.server.scoring.GameResult;
import com.norvomex.ctz.server.views.awt.WorldAwtView;
import com.norvomex.ctz.server.views.awt.effects.Effect;
import com.norvomex.ctz.server.views.awt.effects.EffectManager;
import com.norvomex.ctz.server.views.awt.hud.GameOverCompositeHUDElement;
import com.norvomex.ctz.server.views.awt.hud.HUD;
import com.norvomex.ctz.server.views.console.WorldConsoleView;
import com.norvomex.ctz.server.views.hi.HumanInterface;
import com.norvomex.exceptions.InvalidMapFileException;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.MoveProvider;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;
import com.norvomex.game.scoring.ScoreKeeper;
import com.norvomex.logging.Log;
import com.norvomex.move.SettableMoveProvider;
import com.norvomex.serialization.ISerializer;
import com.norvomex.serialization.JSONSerializer;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CyberTeamZero extends TurnBasedGame<SquadTurnActionInfo, CTZTileWorld, UnitCore[]> {

    /**
     * Set by init and read by the static helpers below; before init they return 0 or do nothing.
     */
    private static CyberTeamZero instance;

    UnitController unitController;
    ControlPointController controlPointController;
    PickupController pickupController;
    PlayerController playerController;
    WorldServer world;

    ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scoreKeeper = new ScoreKeeper<>();

    EffectManager effectManager = new EffectManager();
    HUD hud;

    WorldAwtView worldAwtView;
    WorldConsoleView worldConsoleView;
    GameOverCompositeHUDElement gameOverCompositeHUDElement;

    AWTContext awtView;
    ConsoleContext consoleView;

    /**
     * Per-seat count of turns that came in with no move; it is printed and saved at the end.
     */
    int[] missedTurns;

    List<HumanInterface> humanInterfaces = new ArrayList<HumanInterface>();

    private CyberTeamZero(boolean[] isPlayerAI, Class<SquadTurnActionInfo> moveClass, ISerializer moveSerializer, CommunicationServer server) {
        super(isPlayerAI,moveClass, moveSerializer, server);
    }

    @Override
    protected MoveProvider<SquadTurnActionInfo> createHumanMoveProvider(int playerIndex) {
        // Human seats get a settable provider, which start later links to a HumanInterface; the
        // cast there depends on this type.
        return new SettableMoveProvider<>(playerIndex);
    }

    /**
     * Each call replaces the shared instance, so the static helpers act on the most recently
     * created game.
     */
    public static CyberTeamZero init(boolean[] isPlayerAI, CommunicationServer<SocketCommunicationChannel> server){
        instance = new CyberTeamZero(isPlayerAI, SquadTurnActionInfo.class, new JSONSerializer(), server);
        return instance;
    }

    public static int currentTurn(){
        if(instance == null) return 0;
        return instance.turnNum;
    }

    public static void spawnEffect(Effect effect){
        if(instance != null)
            instance.effectManager.addEffect(effect);
    }

    public static void score(Team team, CTZScoreEvent event){
        if(instance != null) {
            instance.scoreKeeper.score(team.getPlayerIndex(), event);
        }
    }

    @Override
    public void start(){
        try {
            // With two seats, fewer than two AI clients means a human seat, and a human can only
            // play through the GUI.
            if (Configuration.getNumberOfAIClients() < 2) {
                if (!Configuration.RENDER_GUI) {
                    Log.logErr("ERROR: Human competitors are not supported without a GUI. Server exiting.");
                    System.exit(1);
                }
            }

            // The map image is read from the maps directory under the config's map name plus .png.
            world = new WorldServer(new BitmapWorldProvider(PathUtils.MAPS_DIR_PATH + Configuration.MATCH_CONFIG.getMapName() + ".png"));

            // We derive a serializable core world from the worldserver
            CTZTileWorld ctzWorld = (CTZTileWorld) world.getCore();

            // Set in the game state the starting world, so that objects in the move parameter can query map info
            gameState.setWorld(ctzWorld);

            // Order matters: UnitController takes the pickup controller, and each control point
            // takes the unit controller and its unit list, so pickups come before players and
            // players before control points.
            createPickups();

            createPlayers();

            createControlPoints();

            WorldTileContainer wtc = new WorldTileContainer(ctzWorld.tiles);

            // Players are told to get ready only after every entity exists, with the tile grid and
            // the core world as payload.
            server.sendGetReadyToAllPlayersAndWaitForResponse(wtc, ctzWorld);

            if (Configuration.RENDER_GUI || Configuration.RECORD_GAME) {
                // 0: no recording, 1: record with visible frame, 2: record with hidden frame
                AWTContext.RECORD_MODE = (Configuration.RECORD_GAME) ? (Configuration.RENDER_GUI ? 1 : 2) : 0;
                AWTContext.RECORD_FILE = "Videos/" + Configuration.getUUIDForIndex(0) + "_vs_" + Configuration.getUUIDForIndex(1) + "_on_" + Configuration.MATCH_CONFIG.getMapName() + ".avi";
                // The window is the map width in tiles times TILE_SIZE_PIXELS plus 220 pixels, and
                // at least 25 tile rows plus 32 pixels tall, so a 10-row map still gets 25 rows;
                // the last argument hides the frame when recording without a GUI.
                this.awtView = new AWTContext(world.getCore().getWidth() * Constants.TILE_SIZE_PIXELS+220, Math.max(world.getCore().getHeight(),25)*Constants.TILE_SIZE_PIXELS+32, "Cyber Team Zero", new Color(12, 20, 31), !Configuration.RENDER_GUI && Configuration.RECORD_GAME);

                for (int i = 0; i < getNumPlayers(); i++) {
                    // Only seats not driven by AI get a HumanInterface, linked both ways to that
                    // seat's move provider.
                    if (!Configuration.getIsPlayerAI()[i]) {
                        HumanInterface humanInterface = new HumanInterface(unitController, awtView, Team.fromPlayerIndex(i), world);

                        // cast is always valid because we created the objects instantiated in the moveProviders array
                        @SuppressWarnings("unchecked")
                        SettableMoveProvider<SquadTurnActionInfo> moveProvider = (SettableMoveProvider<SquadTurnActionInfo>) (moveProviders[i]);

                        moveProvider.setCallback(humanInterface);
                        humanInterface.setMoveProvider(moveProvider);
                        humanInterfaces.add(humanInterface);
                    }
                }

            }

            consoleView = new ConsoleContext(System.out);
            // The HUD uses the same 25-row minimum height as the window.
            hud = new HUD(world.getWidth(), Math.max(world.getHeight(),25), scoreKeeper, unitController);

            String[] playerUUIDs = {Configuration.getUUIDForIndex(0), Configuration.getUUIDForIndex(1)};
            this.gameOverCompositeHUDElement = new GameOverCompositeHUDElement(scoreKeeper, world.getWidth(), world.getHeight(), playerUUIDs);

            worldAwtView = new WorldAwtView(world);
            worldConsoleView = new WorldConsoleView(world);

            // Before the first turn this gives the window a second to appear, or renders 31 frames
            // when recording without a GUI.
            waitForGUI(1000);

            super.start();
        }
        catch (IOException ex){
            Log.logErr("IO Error initialization game", ex);
            ExitCode.raiseExitCode(2);
        } catch (InvalidMapFileException ex) {
            Log.logErr("Error loading map file", ex);
            ExitCode.raiseExitCode(2);
        }
    }

    private void createPickups(){
        pickupController = new PickupController();
        for (PickupCore pickupCore : world.getPickupCores()) {
            PickupServer pickupServer = new PickupServer(pickupCore);
            pickupController.addEntity(pickupServer);
        }
    }

    private void createControlPoints(){
        controlPointController = new ControlPointController(unitController);
        for (ControlPointCore controlPointCore : world.getControlPointCores()) {
            ControlPointServer controlPointServer = new ControlPointServer(controlPointCore, world, unitController.getEntities());
            controlPointController.addEntity(controlPointServer);
        }
    }

    private void createPlayers(){
        unitController = new UnitController(world,pickupController);
        // missedTurns is allocated here, so createPlayers must run before any doTurn.
        missedTurns = new int[getNumPlayers()];
        for(int i=0;i<getNumPlayers();i++) {
            missedTurns[i] = 0;
            UnitCore[] playerUnits = new UnitCore[Constants.NUM_UNITS_PER_SQUAD];
            for(int unit=0;unit<playerUnits.length;unit++) {
                // Call signs are picked by unit index, so NUM_UNITS_PER_SQUAD must not exceed the
                // number of UnitCallSign values.
                UnitCore unitCore = new UnitCore(Team.fromPlayerIndex(i), UnitCallSign.values()[unit]);

                Point spawn = world.getSpawnPoint(Team.fromPlayerIndex(i), unit);
                unitCore.setPosition(spawn);
                playerUnits[unit] = unitCore;
                unitController.addEntity(new UnitServer(unitCore), Configuration.RENDER_GUI || Configuration.RECORD_GAME);
            }
            // Each seat's unit array is registered in the game state together with its UUID and
            // seat index.
            gameState.setPlayer(playerUnits,Configuration.getUUIDForIndex(i),i);
        }

        // Built after the units, from the base class's move providers, the config's response limit
        // and a fixed network allowance.
        playerController = new PlayerController(this.moveProviders, this.getMaxResponseTime(), Constants.NETWORK_COMPENSATION_TIME);
    }

    @Override
    protected int getNumPlayers() {
        return 2;
    }

    @Override
    protected int getMaxResponseTime() {
        return Configuration.MATCH_CONFIG.getMaxResponseTime();
    }

    @Override
    protected SquadTurnActionInfo[] doTurn() {

        SquadTurnActionInfo[] moves = playerController.getNextMoves(gameState);

        Log.logOut("===== Move Frame " + turnNum +" ===========");

        for(int i=0;i<moves.length ;i++){
            // A player with no move still takes part this turn with an empty action set, and its
            // missed-turn counter grows by one.
            if(moves[i] == null){
                Log.logOut("No move from player "+i);
                moves[i] = new SquadTurnActionInfo();
                missedTurns[i]++;
            }
        }

        Log.logOut("==============================");

        unitController.applyPlayerTurn(moves);
        // Control point states are updated after the units have applied this turn's actions.
        controlPointController.updateControlPointStates();

        consoleView.print();

        // On a result the game-over panel opens and endGame stops the game; the moves are still
        // returned below.
        if(isWinConditionReached()){

            gameOverCompositeHUDElement.flashOpen();
            endGame();
        }

        // Paces turns by half a second with a GUI, or renders about 16 frames when recording
        // headless.
        waitForGUI(500);

        if(effectManager != null)
            effectManager.updateEffects();

        return moves;
    }

    private void waitForGUI(int time){
        if(Configuration.RENDER_GUI) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else if(Configuration.RECORD_GAME){
            // Headless recording renders frames instead of sleeping: the loop runs
            // ceil(time*0.03)+1 times, so 1000 ms gives 31 frames.
            for(int frame = 0; frame <= Math.ceil(time*0.03); frame++)
                awtView.renderFrame();
        }
    }

    private void endGame(){
        server.endGame();

        Log.logOut("*********Game over!*********");

        int blueScore = scoreKeeper.getTotal(Team.BLUE.getPlayerIndex());
        int amberScore = scoreKeeper.getTotal(Team.AMBER.getPlayerIndex());

        System.out.print("\n\n");
        Log.logOut("Score Breakdown: ");
        Log.logOut(Configuration.getUUIDForIndex(Team.AMBER.getPlayerIndex()) + " (AMBER Team)");
        scoreKeeper.printBreakDown(Team.AMBER.getPlayerIndex());
        Log.logOut("Missed turns: "+missedTurns[Team.AMBER.getPlayerIndex()]);
        System.out.print("\n\n");

        Log.logOut("===============================================");
        Log.logOut(Configuration.getUUIDForIndex(Team.BLUE.getPlayerIndex())+ " (BLUE Team)");
        scoreKeeper.printBreakDown(Team.BLUE.getPlayerIndex());
        Log.logOut("Missed turns: "+missedTurns[Team.BLUE.getPlayerIndex()]);
        System.out.print("\n\n");

        Log.logOut("Total Scores: " );
        Log.logOut(Configuration.getUUIDForIndex(Team.AMBER.getPlayerIndex()) + " (AMBER Team): " + amberScore);
        Log.logOut(Configuration.getUUIDForIndex(Team.BLUE.getPlayerIndex()) + " (BLUE Team): " + blueScore);

        // Moves, scores and missed turns are saved; a save failure is only logged, so the game
        // still stops.
        GameResult result = new GameResult(gameMoves, scoreKeeper,missedTurns);
        try {
            result.save();
        } catch (IOException e) {
            Log.logErr("Error saving game results", e);
        }

        if(Configuration.RECORD_GAME){
            // With a visible GUI this sleeps five seconds, otherwise it renders about 151 frames,
            // and only then is the recorder stopped.
            waitForGUI(5000);
            awtView.stopRecorder();
        }

        this.setRunning(false);
    }

    private boolean isWinConditionReached(){
        List<Team> dead = getDeadTeams();

        if(dead.size() == 1){
            Team loser = dead.get(0);
            Team winner = Team.opposite(loser);
            scoreKeeper.score(winner.getPlayerIndex(),new CTZScoreEvent(CTZScoreEventType.SQUAD_ELIMINATION));
            // The survivor's bonus event carries the square of the turns left: with a limit of 200
            // and the match ending on turn 150, 50 left gives 2500, while the loser's event
            // carries 150.
            int turnsLeft = Configuration.MATCH_CONFIG.getTurnLimit()-currentTurn();
            scoreKeeper.score(winner.getPlayerIndex(),new CTZScoreEvent(CTZScoreEventType.GAME_TIME_BONUS_SURVIVOR,turnsLeft*turnsLeft));
            scoreKeeper.score(loser.getPlayerIndex(),new CTZScoreEvent(CTZScoreEventType.GAME_TIME_BONUS_DEAD,currentTurn()));
            return true;
        }else if(dead.size() == 2 || currentTurn() == Configuration.MATCH_CONFIG.getTurnLimit()){
            scoreKeeper.score(Team.AMBER.getPlayerIndex(),new CTZScoreEvent(CTZScoreEventType.ROUND_DRAW));
            scoreKeeper.score(Team.BLUE.getPlayerIndex(),new CTZScoreEvent(CTZScoreEventType.ROUND_DRAW));
            return true;
        }
        return false;
    }

    private List<Team> getDeadTeams(){
        List<Team> deadTeams = new ArrayList<Team>();
        for(Team team:Team.values()){
            // A team counts as dead only when it can no longer respawn and its units' health sums
            // to zero or less; Team.NONE is skipped.
            if(team != Team.NONE && !unitController.canTeamRespawn(team)) {
                UnitServer[] teamUnits = unitController.getTeamUnits(team);
                int totalHealth = 0;
                for (UnitServer unitServer : teamUnits) {
                    totalHealth += unitServer.getHealth();
                }
                if (totalHealth <= 0) {
                    deadTeams.add(team);
                }
            }
        }
        return deadTeams;
    }
}

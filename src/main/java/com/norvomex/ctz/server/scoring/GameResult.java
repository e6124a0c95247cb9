/*
 * Captures a finished two-player match on the server: each player's UUID, total score, score
 * events, move list and missed-turn count, plus the turn count at construction. The object is
 * written to and read from a JSON file in the results directory through JSONSerializer. The file
 * is named from both UUIDs and the map name, so save and the two-argument load must build the same
 * name. Index 0 and 1 in every array and list refer to the same player.
 */
package com.norvomex.ctz.server.scoring;

import com.google.gson.reflect.TypeToken;
import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.SquadTurnActionInfo;
import com.norvomex.ctz.server.Configuration;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;
import com.norvomex.files.PathUtils;
import com.norvomex.game.scoring.ScoreKeeper;
import com.norvomex.serialization.JSONSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Wraps the scores, move history, and score events of an entire match
 */
public class GameResult {

    int playerScores[];
    /**
     * The outer list is per player and the inner list per turn, transposed from the turn-major
     * input in the constructor.
     */
    List<List<SquadTurnActionInfo>> moves;
    String playerUUIDs[];
    List<List<CTZScoreEvent>> playerScoreEvents;
    int gameLength;
    int missedTurns[];

    /**
     * Side.assertAccess restricts this to the server side. Each element of moves is one turn with
     * one entry per player, so it needs indices 0 and 1. missedTurns is stored as given, not
     * copied.
     */
    public GameResult(ArrayList<SquadTurnActionInfo[]> moves, ScoreKeeper<CTZScoreEventType, CTZScoreEvent> scoreKeeper, int missedTurns[]) {
        Side.assertAccess(Side.SERVER);
        this.gameLength = CyberTeamZero.currentTurn();
        this.playerUUIDs = new String[2];
        this.playerScores = new int[2];
        this.playerScoreEvents = new ArrayList<>(2);
        this.moves = new ArrayList<>();
        // Fixed at two players: indices 0 and 1 map to Configuration's UUIDs and the score
        // keeper's totals and events.
        for (int playerI = 0; playerI < playerUUIDs.length; playerI++) {
            playerUUIDs[playerI] = Configuration.getUUIDForIndex(playerI);
            playerScores[playerI] = scoreKeeper.getTotal(playerI);
            playerScoreEvents.add(scoreKeeper.getEvents(playerI));
            List<SquadTurnActionInfo> playerMoves = new ArrayList<>();
            // Turn-major to player-major: with two turns, moves.get(0)[1] and moves.get(1)[1]
            // become player 1's list in that order.
            for (int turnI = 0; turnI < moves.size(); turnI++) {
                playerMoves.add(moves.get(turnI)[playerI]);
            }
            this.moves.add(playerMoves);
        }
        this.missedTurns = missedTurns;
    }
    
    public static GameResult load(String map, String... playerUUIDs) throws IOException, DeserializationException, ValidationException{
        // Builds the same name as save(); for example, players a and b on map m give a.b.m.json.
        // Only the first two UUIDs are used, and passing fewer than two throws
        // ArrayIndexOutOfBoundsException.
        return load(playerUUIDs[0] + "." + playerUUIDs[1] + "." + map + ".json");
    }
    
    public static GameResult load(String fileName) throws IOException, DeserializationException, ValidationException{
        File inFile = new File(PathUtils.RESULTS_DIR_PATH + fileName);
        if(!inFile.exists())
            throw new FileNotFoundException("Results file " + inFile.getPath() + " not found.");
        try(Scanner scanner = new Scanner(inFile)){
            // The \\A delimiter makes next() return the whole file as one token; an empty file
            // makes next() throw NoSuchElementException.
            String fileContents = scanner.useDelimiter("\\A").next();
            // The anonymous TypeToken subclass supplies the runtime Type the serializer needs to
            // rebuild a GameResult.
            Type gameResultType = new TypeToken<GameResult>(){}.getType();
            JSONSerializer serializer = new JSONSerializer();
            return (GameResult) serializer.stringToObject(fileContents, gameResultType);
        }
    }
    
    public void save() throws IOException{
        // The map name comes from the current match configuration at save time, not from anything
        // stored in this object.
        save(playerUUIDs[0] + "." + playerUUIDs[1] + "." + Configuration.MATCH_CONFIG.getMapName() + ".json");
    }

    public void save(String fileName) throws IOException {
        JSONSerializer serializer = new JSONSerializer();
        String serialized = serializer.objectToString(this);
        PathUtils.ensureDirExists(PathUtils.RESULTS_DIR_PATH);
        File outFile = new File(PathUtils.RESULTS_DIR_PATH + fileName);
        // An existing file is replaced, with only a console warning.
        if(outFile.exists())
            System.out.println("WARNING: " + outFile.getPath() + " is being overwritten!");
        FileWriter writer = new FileWriter(outFile);
        writer.write(serialized);
        writer.close();
        
        
    }
    
    public int getScore(int playerIndex){
        return playerScores[playerIndex];
    }
    
    public int getMissedTurns(int playerIndex){
        return missedTurns[playerIndex];
    }

    public String getPlayerUUID(int playerIndex) {
        return playerUUIDs[playerIndex];
    }
}

/*
 * Parses the server's command-line options once and keeps the results in static fields that the
 * rest of the server reads. setConfigurations builds a SimpleCLI from the arguments and the option
 * table, then loads and checks the match config JSON, records the two player UUIDs with a reverse
 * map, and records the debug flags. Until that call, MATCH_CONFIG, the arrays and the map are
 * null, so every getter depends on it. The AI queries combine the config's player paths with the
 * debug flags.
 */
package com.norvomex.ctz.server;

import com.norvomex.communication.sides.Side;
import com.norvomex.config.JSONConfigManager;
import com.norvomex.config.MatchConfig;
import com.norvomex.config.SemanticConfigValidator;
import com.norvomex.config.SimpleCLI;
import com.norvomex.exceptions.InvalidSettingsException;
import com.norvomex.files.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the match configuration and settings parsed from the command line.
 *
 * TO USE THIS YOU MUST FIRST INVOKE: setConfigurations(String[] args)
 *
 */

public class Configuration {

    private Configuration(){};

    private static final String CLI_ARG_NAME_RECORD = "record";
    private static final String CLI_ARG_NAME_CONFIG = "config";
    private static final String CLI_ARG_NAME_NOGUI = "nogui";
    private static final String CLI_ARG_NAME_PLAYER_DEBUG_PREFIX = "playerdebug";
    private static final String CLI_ARG_NAME_PLAYER_UUID_PREFIX = "playeruuid";

    /**
     * Tells SimpleCLI, per option name, whether it takes a value (true) or is a bare flag (false).
     */
    private static final Map<String,Boolean> ARGNAME_TO_HASVALUE = new HashMap<>();

    public static MatchConfig MATCH_CONFIG;
    public static boolean RENDER_GUI;
    public static boolean RECORD_GAME;

    private static String[] playerUUIDS;
    private static boolean[] playersInDebugMode;
    private static Map<String, Integer> uuidToIndexMap;


    static{
        ARGNAME_TO_HASVALUE.put("config",true);
        ARGNAME_TO_HASVALUE.put("nogui",false);
        ARGNAME_TO_HASVALUE.put("record",false);

        // Two seats are registered: playeruuid0 and playeruuid1 take values, while playerdebug0
        // and playerdebug1 are flags.
        for (int i = 0; i < 2; i++) {
            ARGNAME_TO_HASVALUE.put(CLI_ARG_NAME_PLAYER_UUID_PREFIX + i,true);
            ARGNAME_TO_HASVALUE.put(CLI_ARG_NAME_PLAYER_DEBUG_PREFIX + i,false);
        }
    }

    public static void setConfigurations(String[] cliArgs) throws IOException, InvalidSettingsException {

        SimpleCLI cli = new SimpleCLI(cliArgs, ARGNAME_TO_HASVALUE);

        setMatchConfig(cli);

        mapUUIDsToPlayerIndices(cli);
        setPlayersWithDebugging(cli);

        // The GUI is on unless --nogui is given, and recording is off unless --record is given.
        RENDER_GUI = !cli.getOptionGiven(CLI_ARG_NAME_NOGUI);
        RECORD_GAME = cli.getOptionGiven(CLI_ARG_NAME_RECORD);
    }

    private static void setMatchConfig(SimpleCLI cli) throws IOException, InvalidSettingsException {

        JSONConfigManager jsonConfigManager = new JSONConfigManager();
        String configName = cli.getOptionValue(CLI_ARG_NAME_CONFIG);

        // A missing --config stops startup with a NullPointerException that carries usage text.
        if(configName == null) {
            throw new NullPointerException("The '" + CLI_ARG_NAME_CONFIG + "' parameter must be given in command line."
                    + "\nThe value can be either the config name or an absolute path. "
                    + "e.x. --config helloworld or --config /root/home/folder/helloworld.json");
        }

        // if the given argument contains a '/' or '\' we assume its a path to a config
        if(configName.contains("/") || configName.contains("\\")) {
            // For /root/home/folder/helloworld.json the manager is rooted at /root/home/folder/
            // and the name becomes helloworld.
            jsonConfigManager = new JSONConfigManager(new File(configName).getParent() + "/");
            configName = PathUtils.removeExt(new File(configName).getName());

        }

        if(!jsonConfigManager.exists(configName)) {
            throw new FileNotFoundException("config " + configName + " was not found");
        }

        MATCH_CONFIG = jsonConfigManager.load(configName);

        // A config that fails validation throws InvalidSettingsException, but MATCH_CONFIG already
        // holds it by then.
        validateMatchConfig(configName);
    }

    private static void mapUUIDsToPlayerIndices(SimpleCLI cli) {
        uuidToIndexMap = new HashMap<String,Integer>();
        playerUUIDS = new String[2];

        for( int i = 0; i < 2; i++) {
            playerUUIDS[i] = cli.getOptionValue(CLI_ARG_NAME_PLAYER_UUID_PREFIX + i);
            // An absent option stores a null UUID; if both seats share a UUID, or both are null,
            // the later put wins and maps to index 1.
            uuidToIndexMap.put(playerUUIDS[i], i);
        }
    }

    public static int getIndexForUUID(String uuid) {
        // A UUID not in the map gives null, and unboxing that to int throws NullPointerException.
        return uuidToIndexMap.get(uuid);
    }

    public static String getUUIDForIndex(int index) {
        // On the TEST side the stored UUIDs are ignored and Test0 or Test1 is built from the
        // index.
        if(Side.getCurrentSide() == Side.TEST)
            return "Test" + index;
        else
            return playerUUIDS[index];
    }

    public static Map<String, Integer> getUUIDToIndexMap(){
        return uuidToIndexMap;
    }

    private static void validateMatchConfig(String configName) throws InvalidSettingsException {
        if(!SemanticConfigValidator.validate(MATCH_CONFIG, false, false))
            throw new InvalidSettingsException(configName);
    }

    public static int getNumberOfAIClients() {
        int count = 0;
        String[] playerPaths = MATCH_CONFIG.getPlayerPaths();
        for (int i = 0; i < playerPaths.length; i++) {
            // A seat counts as AI when its player path is non-empty or its debug flag is set; the
            // config must list at most two paths, the size of playersInDebugMode.
            if(playerPaths[i].length() > 0 || playersInDebugMode[i])
                count+=1;
        }
        return count;
    }

    public static boolean[] getIsPlayerAI() {
        // Applies the same rule per seat, so the number of true entries equals
        // getNumberOfAIClients.
        boolean[] isAi = new boolean[MATCH_CONFIG.getPlayerPaths().length];
        for(int i = 0; i < isAi.length; i++)
            isAi[i] = (MATCH_CONFIG.getPlayerPaths()[i].length() > 0) || playersInDebugMode[i];
        return isAi;
    }

    public static void setPlayersWithDebugging(SimpleCLI cli){
        playersInDebugMode = new boolean[2];
        for(int i = 0; i< 2; i++){
            playersInDebugMode[i] = cli.getOptionGiven(CLI_ARG_NAME_PLAYER_DEBUG_PREFIX + i);
        }
    }
}

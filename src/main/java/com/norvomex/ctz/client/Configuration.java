/*
 * Holds client settings statically, filled from command-line options: "c" names a saved match
 * config loaded through the given manager, and "u" supplies the uuid. The getters other than
 * getUuid read matchConfig, so setConfigurations must run before them or they hit a null
 * reference.
 */
package com.norvomex.ctz.client;

import com.norvomex.config.IConfigManager;
import com.norvomex.config.MatchConfig;
import com.norvomex.config.SimpleCLI;
import com.norvomex.exceptions.InvalidSettingsException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//Stores configuration for client
public class Configuration {
    private static final String CLI_ARG_NAME_UUID = "u";
    private static final String CLI_ARG_NAME_MATCH_CONFIG = "c";
    private static final Map<String, Boolean> ARGNAME_TO_HASVALUE = new HashMap<>();

    static {
        // Both options are registered as taking a value.
        ARGNAME_TO_HASVALUE.put(CLI_ARG_NAME_MATCH_CONFIG, true);
        ARGNAME_TO_HASVALUE.put(CLI_ARG_NAME_UUID, true);
    }

    private static String uuid;
    private static MatchConfig matchConfig;

    public static void setConfigurations(String[] cliArgs, IConfigManager configManager)
            throws IOException, InvalidSettingsException {
        SimpleCLI cli = new SimpleCLI(cliArgs, ARGNAME_TO_HASVALUE);
        String matchConfigName = cli.getOptionValue(CLI_ARG_NAME_MATCH_CONFIG);
        // Load failures propagate as IOException or InvalidSettingsException; in that case uuid is
        // not assigned.
        matchConfig = configManager.load(matchConfigName);
        uuid = cli.getOptionValue(CLI_ARG_NAME_UUID);
    }

    public static int getPort() {
        return matchConfig.getPortNumber();
    }

    public static int getMaxResponseTime() {
        return matchConfig.getMaxResponseTime();
    }

    public static String getUuid() {
        return uuid;
    }

    public static String getMapName() {
        return matchConfig.getMapName();
    }
}

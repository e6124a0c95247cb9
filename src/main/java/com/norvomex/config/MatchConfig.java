/*
 * Mutable settings for one match; its defaults come from the field initializers and survive Gson
 * loading for absent keys. The defaults are two empty player paths, a 400 ms response time, 100
 * turns, port 4461, a 24 h server timeout and two Human launches. clone is shallow, so a clone
 * shares both arrays with its source, whereas copyInto copies elements into the target's existing
 * arrays. equals and hashCode leave out playerLaunchTypes.
 */
package com.norvomex.config;

import com.norvomex.exceptions.InvalidSettingsException;
import com.norvomex.logging.Log;

import java.util.Arrays;

/**
 * MatchConfig holds the settings that define/modify a match
 */
public class MatchConfig implements Cloneable{
    
    private String mapName = "";
    /**
     * There is one entry per player slot, at the same index as playerLaunchTypes.
     */
    private String[] playerPaths = {"", ""}; //path to submissions
    private int maxResponseTime = 400; //millis
    private int turnLimit = 100;
    private int portNumber = 4461;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
     */
    private int serverTimeout = 24 * 60 * 60 * 1000; //24 hrs in millis
    private LaunchType[] playerLaunchTypes = {LaunchType.Human, LaunchType.Human};
    
    public MatchConfig(){}
    
    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String[] getPlayerPaths() {
        // This returns the live array, so edits to it change this config and any shallow clone
        // that shares it.
        return playerPaths;
    }

    public void setPlayerPaths(String[] playerPaths) {
        this.playerPaths = playerPaths;
    }

    public int getMaxResponseTime() {
        return maxResponseTime;
    }

    public void setMaxResponseTime(int maxResponseTime) {
        this.maxResponseTime = maxResponseTime;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public int getTurnLimit() {
        return turnLimit;
    }

    public void setTurnLimit(int turnLimit) {
        this.turnLimit = turnLimit;
    }

    public LaunchType[] getPlayerLaunchTypes() {
        return playerLaunchTypes;
    }

    public void setPlayerLaunchTypes(LaunchType[] playerLaunchTypes) {
        this.playerLaunchTypes = playerLaunchTypes;
    }

    /**  Copies these settings into the given config's fields and arrays */
    public void copyInto(MatchConfig config){
        config.mapName = this.mapName;
        // The target's arrays must be at least as long as this config's, or arraycopy throws; the
        // target keeps its own array objects.
        System.arraycopy(playerPaths, 0, config.playerPaths, 0, playerPaths.length);
        config.maxResponseTime = this.maxResponseTime;
        config.turnLimit = this.turnLimit;
        config.portNumber = this.portNumber;
        config.serverTimeout = this.serverTimeout;
        System.arraycopy(playerLaunchTypes, 0, config.playerLaunchTypes, 0, playerLaunchTypes.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means instances of different subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        MatchConfig that = (MatchConfig) o;
        if (getMaxResponseTime() != that.getMaxResponseTime()) return false;
        if (getTurnLimit() != that.getTurnLimit()) return false;
        if (getPortNumber() != that.getPortNumber()) return false;
        if (getServerTimeout() != that.getServerTimeout()) return false;
        if (!getMapName().equals(that.getMapName())) return false;
        // Launch types are not compared, which matches hashCode leaving them out.
        return Arrays.equals(getPlayerPaths(), that.getPlayerPaths());
    }

    @Override
    public int hashCode() {
        // This throws if mapName or playerPaths is null; checkRequiredFieldsNotNull is the guard
        // for configs that come from JSON.
        int result = getMapName().hashCode();
        result = 31 * result + Arrays.hashCode(getPlayerPaths());
        result = 31 * result + getMaxResponseTime();
        result = 31 * result + getTurnLimit();
        result = 31 * result + getPortNumber();
        result = 31 * result + getServerTimeout();
        return result;
    }

    /**
     * Checks that the map name and player paths are not null
     * */
    public void checkRequiredFieldsNotNull(String configName) throws InvalidSettingsException{
        // Only references that JSON can null out are checked here; launch types are not checked.
        if(mapName == null || playerPaths == null)
            throw new InvalidSettingsException(configName);
        for(String str: playerPaths)
            if(str == null)
                throw new InvalidSettingsException(configName);
    }

    /**
     * OVERRIDDEN IMPLEMENTATION
     * Clones this settings object (shallow) and returns it
     * WARNING: RETURNS THIS OBJECT IF CLONE FAILS
     */
    @Override
    public MatchConfig clone(){
        try {
            // The copy is shallow, so the paths and launch-type arrays stay shared with this
            // object.
            return (MatchConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.logErr(super.getClass().getName() + " is not cloneable", e);
            return this;
        }
    }
}

/*
 * Checks a MatchConfig for numeric ranges and required files, returning one boolean with no reason
 * given. The map must always exist as "<mapName>.png" under the maps directory. Player paths are
 * checked only on request, and the upper bounds only when checkUpperBounds is true.
 */
package com.norvomex.config;

import com.norvomex.files.PathUtils;

import java.io.File;

/**
 * WARNING: DOES NOT CHECK IF MAP LOADS (CAN'T CHECK THIS IN WEBGAMETYPE)
 */
public final class SemanticConfigValidator {
	public static final int MIN_RESPONSE_TIME = 10;
	public static final int MAX_RESPONSE_TIME = 810;
	public static final int MIN_NUM_TURNS = 1;
	public static final int MAX_NUM_TURNS = 500;
	public static final int MIN_SERVER_TIMEOUT = 0;

	public static boolean validate(MatchConfig config, boolean checkUpperBounds, boolean checkPlayerPaths){
	    boolean limits = validateLimits(config, checkUpperBounds);
		// The map file is checked even when checkPlayerPaths is false.
		boolean validPaths = new File(PathUtils.MAPS_DIR_PATH + config.getMapName() + ".png").exists();
		if(checkPlayerPaths){
		   validPaths = validPaths && validatePaths(config);
        }
		
		return limits && validPaths;
	}

	private static boolean validatePaths(MatchConfig config){
	    boolean validPaths = true;
        //for loop on all player paths
        for (String path : config.getPlayerPaths()){
            File file = new File(path);
            /*Empty paths are allowed, others must be existing files*/
            validPaths = validPaths && (path.length() == 0 ||
                    (file.exists() && !file.isDirectory()));
        }
	    return validPaths;
    }

    // checkUpperBounds==false means don't check upper bounds
	private static boolean validateLimits(MatchConfig config, boolean checkUpperBounds){
		// Integer.MAX_VALUE/2 (1073741823) passes even with upper bounds on. Otherwise, a response
		// time of 900 fails with upper bounds and passes without them.
		return config.getMaxResponseTime() >= MIN_RESPONSE_TIME
				&& (!checkUpperBounds ||
				config.getMaxResponseTime() <= MAX_RESPONSE_TIME 
				|| config.getMaxResponseTime() ==  Integer.MAX_VALUE/2)
				&& config.getServerTimeout() >= MIN_SERVER_TIMEOUT
				&& config.getTurnLimit() >= MIN_NUM_TURNS
				&&  (!checkUpperBounds ||
				 config.getTurnLimit() <= MAX_NUM_TURNS);
	}
	
}

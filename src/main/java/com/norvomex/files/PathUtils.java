package com.norvomex.files;

import java.io.File;
import java.io.IOException;

/** A utility that gives use the paths for our file storage and the file extensions of map files, config files, etc. */
public class PathUtils {
    /**
     * A trailing slash or backslash is removed before '/' is added, so a root working directory
     * does not become '//'. Every path below uses '/' on all platforms.
     */
    public static final String CURRENT_DIR_PATH = new File("").getAbsolutePath().replaceAll("(\\/|\\\\)$", "") + "/";
    public static final String PRESETS_DIR_PATH = CURRENT_DIR_PATH + "MatchPresets/";
    public static final String MAPS_DIR_PATH = CURRENT_DIR_PATH + "Maps/";
    public static final String BOTS_DIR_PATH = CURRENT_DIR_PATH + "Bots/";
    public static final String LOGS_DIR_PATH = CURRENT_DIR_PATH + "Logs/";
    public static final String LIBS_DIR_PATH = CURRENT_DIR_PATH + "Libraries/";
    public static final String RESULTS_DIR_PATH = CURRENT_DIR_PATH + "Results/";
    public static final String RESOURCES_DIR_PATH = CURRENT_DIR_PATH + "Resources/";

    public static final String MAP_FILE_EXT = ".png";
    public static final String CONFIG_FILE_EXT = ".json";
    public static final String MAP_CACHE_FILE_EXT = ".nac";

    private PathUtils() {
    }

    /**
     * @param file A file name e.g. map.nac or /home/whatever/foo.java
     * @return The file name without its extension.
     */
    public static String removeExt(String file) {
        // Only the last extension in the last path part is removed. For example, a.tar.gz becomes
        // a.tar, and dir.v1/file stays unchanged. A name that is only an extension, like .hidden,
        // becomes empty.
        return file.replaceFirst("\\.[^/\\\\.]+$", "");
    }

    public static String[] removeExts(String[] fileNames) {
        // Changes the given array in place and returns that same array.
        for(int i = 0; i < fileNames.length; ++i) {
            fileNames[i] = removeExt(fileNames[i]);
        }
        return fileNames;
    }

    public static File ensureDirExists(String dir) throws IOException {
        // A null or empty path is rejected before the file system is touched.
        if (dir == null) {
            throw new NullPointerException();
        }
        if (dir.length() == 0) {
            throw new IllegalArgumentException();
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            // mkdirs also creates missing parents, and a false result is turned into an
            // IOException.
            if (!dirFile.mkdirs()) {
                throw new IOException("Could not make " + dir + " directory.");
            }
        } else if (!dirFile.isDirectory()) {
            // If it isn't a directory, we have a problem
            throw new IOException("A file called " + dir + " exists.");
        }

        return dirFile;
    }

    /**
     * @param filePath A file path e.g. /path/to/file.cp or C:\\thing.cs
     * @return The name of the file without its extension (e.g. file or thing).
     */
    public static String getFileNameWithoutExt(String filePath) {
        return removeExt(new File(filePath).getName());
    }

    /**
     * @param file A file name e.g. map.nac or /home/whatever/foo.java or bar
     * @return The file extension without the preceding period, or an empty string if there is none.
     */
    public static String getFileExt(String file) {
        // The greedy match removes everything up to the last dot that has a character before it.
        // For example, foo.java gives java, while bar is left whole, dir.v1/file keeps a '/' and
        // .hidden keeps its leading dot, so all three give "".
        String stringAfterLastDot = file.replaceAll("^.+\\.", "");

        // No point returning a file extension if there was no initial dot and this is actually a file path.
        // Also, if it starts with a period, it's not a file extension, it is a hidden file
        if (stringAfterLastDot.equals(file) || stringAfterLastDot.contains("/") || stringAfterLastDot.contains("\\") || stringAfterLastDot.startsWith
                (".")) {
            return "";
        }

        return stringAfterLastDot;
    }
}

package com.norvomex.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norvomex.exceptions.InvalidSettingsException;
import com.norvomex.files.ExtensionFileFilter;
import com.norvomex.files.IFileSystemInterface;
import com.norvomex.files.OSFileSystem;
import com.norvomex.files.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;

/**
 * Stores MatchConfig presets as name plus ".json" under storageDir. The name is appended directly,
 * so storageDir needs a trailing separator.
 */
public class JSONConfigManager implements IConfigManager {
    IFileSystemInterface FILE_UTILS = OSFileSystem.getInstance();
    String storageDir = PathUtils.PRESETS_DIR_PATH;
    Gson gson;

    public JSONConfigManager() {
        gson = new Gson();
    }

    public JSONConfigManager(String directory) {
        this();
        storageDir = directory;
    }

    @Override
    public void save(String name, MatchConfig config) throws IOException {
        //Ensure the preset directory exists
        PathUtils.ensureDirExists(storageDir);

        // Empty names and names with either slash are rejected, so the file always lands directly
        // in storageDir.
        if (name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException();

        if (config == null)
            throw new NullPointerException();
        String jsonText = serialize(config);

        FILE_UTILS.writeAllText(storageDir + name + ".json", jsonText);
    }

    @Override
    public void save(OutputStream outputStream, MatchConfig config) throws IOException {
        // Gson's default output has no line breaks, so this writes exactly one line, which is all
        // load(InputStream) reads back.
        String jsonText = serialize(config);

        PrintStream ps = new PrintStream(outputStream);
        ps.println(jsonText);
        ps.flush();
    }

    private String serialize(MatchConfig config) {
        // Player paths are rewritten on a clone, not on the caller's instance.
        config = config.clone();

        String[] absPaths = config.getPlayerPaths();

        //Make paths relative, so they still work when copied to different systems/directories
        for (int i = 0; i < absPaths.length; i++) {
            absPaths[i] = relativize(absPaths[i]);
        }

        config.setPlayerPaths(absPaths);

        return gson.toJson(config);
    }

    private String relativize(String absPath) {
        // A null or empty path is saved as an empty string, and parseConfig leaves empty paths
        // untouched.
        if (absPath == null || absPath.length() == 0)
            return "";

        //Strings comparisons are not OS agnostic, so use '/' paths internally.
        String currentNormalized = PathUtils.CURRENT_DIR_PATH.replace('\\', '/');
        String absPathNormalized = absPath.replace('\\', '/');

        // Only paths that contain the current directory become relative. Others are kept absolute,
        // with forward slashes.
        if (!absPathNormalized.contains(currentNormalized))
            return absPathNormalized;

        // For example, current directory /home/u/game and path /home/u/game/bots/a.jar give
        // "bots/a.jar".
        URI relative = new File(PathUtils.CURRENT_DIR_PATH).toURI().relativize(new File(absPathNormalized).toURI());

        return relative.getPath();
    }

    @Override
    public boolean exists(String name) {
        return FILE_UTILS.fileExists(storageDir + name + ".json");
    }

    @Override
    public MatchConfig load(String name) throws IOException, InvalidSettingsException {
        //Ensure the preset directory exists
        PathUtils.ensureDirExists(storageDir);

        if (name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException();

        String json = FILE_UTILS.readAllText(storageDir + name + ".json");
        return parseConfig(json);
    }

    private MatchConfig parseConfig(String json) throws InvalidSettingsException {
        try {
            MatchConfig config = gson.fromJson(json, MatchConfig.class);

            String[] paths = config.getPlayerPaths();
            for (int i = 0; i < paths.length; i++) {
                // Non-empty paths are resolved against the working directory into canonical
                // absolute paths, undoing relativize. A failure here becomes
                // InvalidSettingsException.
                if (paths[i].length() > 0) {
                    paths[i] = new File(paths[i]).getCanonicalPath();
                }
            }
            config.setPlayerPaths(paths);

            config.checkRequiredFieldsNotNull(json);
            return config;
        } catch (JsonSyntaxException ex) {
            // The exception message carries the raw JSON text that failed to parse.
            throw new InvalidSettingsException(json);
        } catch (IOException e) {
            throw new InvalidSettingsException(json, e);
        }
    }

    @Override
    public MatchConfig load(InputStream inputStream) throws InvalidSettingsException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String json = null;
        try {
            // Only the first line is read, so the config must be single-line JSON, as
            // save(OutputStream) writes it.
            json = reader.readLine();
        } catch (IOException e) {
            throw new InvalidSettingsException("from stream", e);
        }

        return parseConfig(json);
    }

    @Override
    public String[] getSavedIDs() throws IOException {
        // Only .json files are listed, and their extensions are stripped, so the returned IDs can
        // be passed straight to load, exists or delete.
        String[] presets = PathUtils.ensureDirExists(storageDir).list(new ExtensionFileFilter(storageDir, ".json"));

        return PathUtils.removeExts(presets);
    }

    @Override
    public void delete(String name) throws IOException {
        //Ensure the preset directory exists
        PathUtils.ensureDirExists(storageDir);

        if (name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException();

        FILE_UTILS.delete(storageDir + name + ".json");

    }
}

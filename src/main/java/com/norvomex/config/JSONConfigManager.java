/*
 * Stores MatchConfig objects as JSON, either as "<name>.json" files in a storage directory (the
 * presets directory unless another is given) or as a single line on a stream. Saving clones the
 * config, rewrites player paths that lie under the current directory as relative paths, then
 * serializes with Gson. Loading parses with Gson, checks required fields and turns every non-empty
 * player path into a canonical absolute path. The name-based save, load and delete first ensure
 * the directory exists and reject empty names or names containing a slash or backslash; exists
 * does neither step.
 */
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

public class JSONConfigManager implements IConfigManager {
    /**
     * All file access goes through this file-system abstraction. File paths are built by plain
     * concatenation of storageDir, name and ".json", so the directory string needs a trailing
     * separator for files to land inside it.
     */
    IFileSystemInterface FILE_UTILS = OSFileSystem.getInstance();
    String storageDir = PathUtils.PRESETS_DIR_PATH;
    Gson gson = new Gson(); //Seems ok to have as instance field
    
    //Uses the PRESETS Directory
    public JSONConfigManager(){
    }
    
    //Changes the directory to store in 
    public JSONConfigManager(String directory){
        this();
        storageDir = directory;
    }
    
    
    @Override
    public void save(String name, MatchConfig config) throws IOException{
        PathUtils.ensureDirExists(storageDir);
        // Names are bare file stems, so slashes are refused to keep every file directly inside
        // storageDir.
        if(name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException(); //PLEASE NO FILISTERINE IN FILENAME
        if(config == null)
            throw new NullPointerException();
        String jsonText = serialize(config);
        FILE_UTILS.writeAllText(storageDir + name +".json", jsonText);
    }

    @Override
    public void save(OutputStream stream, MatchConfig config) throws IOException {
        // The stream form writes one line because load(InputStream) reads exactly one line back;
        // the default Gson output has no line breaks.
        String jsonText = serialize(config);
        PrintStream ps = new PrintStream(stream);
        ps.println(jsonText);
        // The stream is flushed but not closed, so the caller keeps ownership of it.
        ps.flush();
    }
    
    private String serialize(MatchConfig config){
        // Cloning keeps the caller's config unchanged. Because the clone is shallow, the paths
        // array is cloned separately as well; otherwise relativizing would overwrite the caller's
        // array.
        config = config.clone(); //leave unrelativized
        String[] absPaths = config.getPlayerPaths().clone();
        for(int i = 0; i < absPaths.length; i++){
            absPaths[i] = relativize(absPaths[i]);
        }
        config.setPlayerPaths(absPaths);
        return gson.toJson(config);
    }

    //Converts this absolute path to a relative path
    private String relativize(String absPath){
        // A missing path is stored as "", which parseConfig leaves empty on load.
        if(absPath == null || absPath.length() == 0)
            return "";
        // Separators are normalized so the containment test also matches Windows-style paths. For
        // example, with a current dir of C:\work and a path of C:\work\bots\a.jar, both strings
        // normalize, the test matches, and the URI relativize yields "bots/a.jar".
        String currentNormalized = PathUtils.CURRENT_DIR_PATH.replace('\\', '/');
        String absPathNormalized = absPath.replace('\\', '/');
        if(!absPathNormalized.contains(currentNormalized)){
            return absPathNormalized; //don't relativize if not inside base dir
        }
        return new File(PathUtils.CURRENT_DIR_PATH).toURI().relativize(new File(absPathNormalized).toURI()).getPath();
    }

    @Override
    public boolean exists(String name) {
        // Unlike the other name-based methods, this neither validates the name nor creates the
        // directory.
        return FILE_UTILS.fileExists(storageDir + name +".json");
    }

    @Override
    public MatchConfig load(String name) throws IOException, InvalidSettingsException{
        PathUtils.ensureDirExists(storageDir);
        if(name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException(); //PLEASE NO FILISTERINE IN FILENAME
        
        String json = FILE_UTILS.readAllText(storageDir + name + ".json");
        return parseConfig(json);
    }
    
    private MatchConfig parseConfig(String json) throws InvalidSettingsException{
        try{
            // Gson returns null for empty or null input, and that case is reported as invalid
            // settings. Keys missing from the JSON keep the defaults set by MatchConfig's field
            // initializers.
            MatchConfig config = gson.fromJson(json, MatchConfig.class);
            if(config == null) //an empty file or stream
                throw new InvalidSettingsException(json);
            config.checkRequiredFieldsNotNull(json);
            //Make paths absolute
            String[] paths = config.getPlayerPaths();
            // Relative entries resolve against the JVM working directory. Empty entries stay empty
            // and mean no submission for that slot.
            for(int i = 0; i < paths.length; i++) {
                if (paths[i].length() > 0)
                    paths[i] = new File(paths[i]).getCanonicalPath();
            }
            config.setPlayerPaths(paths);
            return config;
        }catch(JsonSyntaxException ex){ //this likely means the file is corrupted/something else is stored there
            throw new InvalidSettingsException(json);
        } catch (IOException e) {
            throw new InvalidSettingsException(json, e); //probably didn't have permissions to get canonical path
        }
    }
    
    /*reads in a serialized settings line (just like method above)*/
    /*but from a stream instead*/
    @Override
    public MatchConfig load(InputStream stream) throws InvalidSettingsException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String json = null;
        try {
            // readLine returns null at end of stream, and parseConfig then reports it as invalid
            // settings.
            json = reader.readLine();
        } catch (IOException e) {
            throw new InvalidSettingsException("from stream", e);
        }
        return parseConfig(json);
    }

    @Override
    public String[] getSavedIDs() throws IOException{
        // Lists the files accepted by the ".json" extension filter and strips their extensions,
        // giving names that can be passed to load and delete.
        String[] presets = PathUtils.ensureDirExists(storageDir).list(
                new ExtensionFileFilter(storageDir, ".json"));
        return PathUtils.removeExts(presets);
    }
    
    @Override
    public void delete(String name) throws IOException {
        PathUtils.ensureDirExists(storageDir);
        if(name.length() == 0 || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException(); //PLEASE NO FILISTERINE IN FILENAME
        FILE_UTILS.delete(storageDir + name + ".json");
    }

}

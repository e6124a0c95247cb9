package com.norvomex.ctz.mapping;

import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A cache for pathfinding routes. This also has a public file API.
 */
public final class NavigationCache {

    /**
     * The navigation data for the test world. This is a FromX, FromY, ToX, and ToY array.
     */
    static Direction[][][][] navigationData;

    /**
     * Whether or not the navigation data is currently ready
     */
    static volatile boolean navigationDataReady = false;

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private NavigationCache() {}

    // <editor-fold desc="Save to file">

    /**
     * Saves all of the compiled navigation data to a file using zip compression.
     * @param fileName The path to save as
     * @throws IOException If there was an error writing to the file
     */
    public static void saveNavigationData(String fileName) throws IOException {
        System.out.println("Writing nav data...");
        // Adds ".nac" unless the name already ends with it, so "map" becomes "map.nac" and
        // "map.nac" stays as is. loadCompiledData applies the same rule.
        FileOutputStream writer = new FileOutputStream(fileName + (fileName.endsWith(PathUtils.MAP_CACHE_FILE_EXT) ? "" : PathUtils.MAP_CACHE_FILE_EXT));
        ZipOutputStream zipOutputStream = new ZipOutputStream(writer);

        // Write the data
        byte[] data = serializeNavData();
        // Create the entry
        ZipEntry dataEntry = new ZipEntry("data");
        // Records the uncompressed length. loadCompiledData sizes its read buffer from this value.
        dataEntry.setSize(data.length);
        zipOutputStream.putNextEntry(dataEntry);
        zipOutputStream.write(data, 0, data.length);
        zipOutputStream.closeEntry();
        // finish writes the zip's trailing directory. close then also closes the underlying
        // FileOutputStream.
        zipOutputStream.finish();

        zipOutputStream.close();
        System.out.println("Done");
    }

    /**
     * Serializes the navigation data to one big byte array.
     * @return The big byte array
     */
    private static byte[] serializeNavData() {
        // The shape is taken from the first element of each level, so every row must have the same
        // length. navigationData must be set, and each dimension must be at least 1.
        int firstDim = navigationData.length;
        int secondDim = navigationData[0].length;
        int thirdDim = navigationData[0][0].length;
        int fourthDim = navigationData[0][0][0].length;
        /* The first 4 bytes hold the length of each dimension, so the array can be rebuilt with the same shape
         * when it is read back. */
        byte[] array = new byte[(firstDim * secondDim * thirdDim * fourthDim) + 4];
        // Store the dimensions
        array[0] = (byte) firstDim;
        // Each dimension is kept in one byte and read back as a signed byte, so a round trip keeps
        // its shape only for dimensions from 1 to 127.
        array[1] = (byte) secondDim;
        array[2] = (byte) thirdDim;
        array[3] = (byte) fourthDim;
        // Then store all the elements
        for (int first = 0; first < firstDim; first++) {
            for (int second = 0; second < secondDim; second++) {
                for (int third = 0; third < thirdDim; third++) {
                    for (int fourth = 0; fourth < fourthDim; fourth++) {
                        // Compute the offset to save at after the dimension info
                        int index = 4 + (first * secondDim * thirdDim * fourthDim) +
                                        (second * thirdDim * fourthDim) + (third * fourthDim) + fourth;
                        // Stores the enum ordinal, so every entry must be non-null. The Direction
                        // constants must keep the same order between saving and loading.
                        array[index] = (byte) navigationData[first][second][third][fourth].ordinal();
                    }
                }
            }
        }

        return array;
    }

    /**
     * Deserializes the navigation data from the inputted array.
     * @param array The byte array containing the serialized data
     * @return The navigation data
     */
    private static Direction[][][][] deserializeNavData(byte[] array) {
        // Infer the correct dimensions
        int firstDim = array[0];
        int secondDim = array[1];
        int thirdDim = array[2];
        int fourthDim = array[3];
        // Now read the data
        Direction[][][][] data = new Direction[firstDim][secondDim][thirdDim][fourthDim];
        for(int first = 0; first < firstDim; first++) {
            for (int second = 0; second < secondDim; second++) {
                for (int third = 0; third < thirdDim; third++) {
                    for (int fourth = 0; fourth < fourthDim; fourth++) {
                        int index = 4 + (first * secondDim * thirdDim * fourthDim) +
                                        (second * thirdDim * fourthDim) + (third * fourthDim) + fourth;
                        // Maps the stored ordinal back to a Direction, using the same index
                        // formula as serializeNavData.
                        data[first][second][third][fourth] = Direction.values()[array[index]];
                    }
                }
            }
        }

        return data;
    }

    // </editor-fold>

    // <editor-fold desc="Compiling">

    /**
     * Compiles the navigation data into the cache from the world.
     * NOTE: This may take some time to run, as it compiles a lot of data.
     * @param world The world to compile from
     * @throws IOException If there was some error compiling the data
     */
    public static void compileNavigationData(CTZTileWorld world) throws IOException {

        // Three pool threads; one task per source tile, and each task fills a width x height table
        // of first steps.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        TilePathCompilerThread[][] workers = new TilePathCompilerThread[world.width][world.height];
        System.out.println("Initializing workers...");
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y < world.height; y++) {
                Point source = new Point(x, y);
                workers[x][y] = new TilePathCompilerThread(world, source);
                executor.execute(workers[x][y]);
            }
        }
        // Accepts no new tasks but lets the queued ones run. isTerminated only becomes true once
        // all of them have finished.
        executor.shutdown();

        // Wait until done
        System.out.println("Working...");
        // Polls once a second. An interrupt is printed and the wait continues.
        while(!executor.isTerminated()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("Collecting results...");

        // Now walk through the results of each of the threads
        navigationData = new Direction[world.width][world.height][world.width][world.height];
        for(int x = 0; x < world.width; x++) {
            for (int y = 0; y < world.height; y++) {
                // Every worker should have finished by now
                assert workers[x][y].complete;
                // The worker's array becomes the [x][y] slice itself, giving the layout
                // [fromX][fromY][toX][toY].
                navigationData[x][y] = workers[x][y].result;
            }
        }

        // Set after the whole array is filled. Because the flag is volatile, a thread that reads
        // true also sees the filled data.
        navigationDataReady = true;
    }

    // </editor-fold>

    // <editor-fold desc="Path navigation">

    /**
     * Returns the best direction from the source point to the target point.
     * @param source The source
     * @param target The unit's target
     * @return The direction to go in
     */
    public static Direction getNextDirectionInPath(Point source, Point target) {
        // No bounds or readiness check here. Both points must lie inside the compiled world.
        return navigationData[source.getX()][source.getY()][target.getX()][target.getY()];
    }

    /**
     * Returns whether or not the navigation data is ready.
     * @return Whether or not the navigation data is ready
     */
    public static boolean isNavigationDataReady() {
        return navigationDataReady;
    }

    // </editor-fold>

    // <editor-fold desc="Loading data">

    /**
     * Loads the already-compiled data from a file.
     * @param fileName The path to load
     * @throws IOException If there was an error or the file wasn't found
     */
    public static void loadCompiledData(String fileName) throws IOException {
        // Same ".nac" suffix rule as saveNavigationData.
        File compiledData = new File(fileName + (fileName.endsWith(PathUtils.MAP_CACHE_FILE_EXT) ? "" : PathUtils.MAP_CACHE_FILE_EXT));

        // Check if exists
        if(!compiledData.exists()) {
            throw new FileNotFoundException(compiledData.getAbsolutePath() + " was not found.");
        }
        // Load the data
        ZipFile zipFile = new ZipFile(compiledData);
        ZipEntry entry = zipFile.getEntry("data");
        // Buffer length comes from the size recorded when the file was saved.
        byte[] data = new byte[(int) entry.getSize()];
        int read = 0;
        InputStream zInput = zipFile.getInputStream(entry);
        // Stops when the buffer is full or available() reports nothing more. A short read then
        // fails with the error below.
        while(read < data.length && zInput.available() > 0) {
            read += zInput.read(data, read, data.length - read);
        }
        // Closing the zip file also closes zInput.
        zipFile.close();
        if(read != data.length) {
            throw new IOException("Cache file was corrupted");
        }
        // Unpack the data
        navigationData = deserializeNavData(data);
        // Mark as done
        navigationDataReady = true;
    }

    // </editor-fold>

    // <editor-fold desc="Clearing">

    /**
     * Clear the navigation data cache.
     */
    public static void clear() {
        // The flag drops before the data is released, so readers that check readiness first stop
        // using the cache.
        navigationDataReady = false;
        navigationData = null;

        // Clear memory ASAP, since this uses a ton
        System.gc();
    }

    // </editor-fold>

}

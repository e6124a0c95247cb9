package com.norvomex.game.engine.drawing;

import java.io.File;

/**
 * Finds the files of numbered resources such as animation frames.
 */
public class ResourceManager {

    private ResourceManager() {
    }

    /**
     * @param pattern A String.format pattern with one number in it, e.g. "Effects/lightning_%d.png"
     * @param count The number of files
     * @param first The number of the first file
     * @return The files numbered first to first + count - 1, in order
     */
    public static File[] getSpriteFiles(String pattern, int count, int first) {
        // A count of 0 gives an empty array and a negative one throws NegativeArraySizeException;
        // making a File never checks that it exists.
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(String.format(pattern, first + i));
        }
        return files;
    }
}

/*
 * Whole-file text reads and writes addressed by string paths, plus existence checks and deletion.
 */
package com.norvomex.files;

import java.io.IOException;

/**
 * Reads and writes whole text files.
 */
public interface IFileSystemInterface {
    void writeAllText(String path, String text) throws IOException;

    String readAllText(String path) throws IOException;

    boolean fileExists(String path);

    void delete(String path) throws IOException;
}

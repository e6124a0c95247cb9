/*
 * Implements the text-file interface on the real disk through java.nio, encoding and decoding as
 * UTF-8; one shared instance is handed out, since the constructor is private.
 */
package com.norvomex.files;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The file system of the operating system.
 */
public class OSFileSystem implements IFileSystemInterface {

    private static final OSFileSystem INSTANCE = new OSFileSystem();

    private OSFileSystem() {
    }

    public static OSFileSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public void writeAllText(String path, String text) throws IOException {
        // Files.write creates the file, or truncates an existing one, so its whole content is
        // replaced.
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String readAllText(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Override
    public boolean fileExists(String path) {
        // Directories and missing paths both give false.
        return Files.isRegularFile(Paths.get(path));
    }

    @Override
    public void delete(String path) throws IOException {
        Files.delete(Paths.get(path));
    }
}

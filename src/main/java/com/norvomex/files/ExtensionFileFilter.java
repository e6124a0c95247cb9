package com.norvomex.files;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Keeps the files of one directory whose names end in the given extension.
 */
public class ExtensionFileFilter implements FilenameFilter {

    private final File dir;
    private final String ext;

    public ExtensionFileFilter(String dir, String ext) {
        this.dir = new File(dir);
        this.ext = ext;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Directories are compared as absolute paths; the ext match is case-sensitive, and
        // subdirectories never pass.
        return this.dir.getAbsoluteFile().equals(dir.getAbsoluteFile()) && name.endsWith(ext)
                && new File(dir, name).isFile();
    }
}

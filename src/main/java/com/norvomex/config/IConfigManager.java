/*
 * Declares storage of match configs, either under a name or through a caller's stream; loads fail
 * with InvalidSettingsException when the stored content is corrupt or incomplete.
 */
package com.norvomex.config;

import com.norvomex.exceptions.InvalidSettingsException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores match configs under names.
 */
public interface IConfigManager {
    void save(String name, MatchConfig config) throws IOException;

    void save(OutputStream stream, MatchConfig config) throws IOException;

    boolean exists(String name);

    MatchConfig load(String name) throws IOException, InvalidSettingsException;

    /**
     * Declares no IOException, so stream read errors can't surface here as checked I/O errors.
     */
    MatchConfig load(InputStream stream) throws InvalidSettingsException;

    String[] getSavedIDs() throws IOException;

    void delete(String name) throws IOException;
}

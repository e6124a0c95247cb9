package com.norvomex.exceptions;

/**
 * Thrown when settings, such as a stored match config, are corrupt or incomplete.
 */
public class InvalidSettingsException extends Exception {

    public InvalidSettingsException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as cause so its stack trace survives.
     */
    public InvalidSettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.norvomex.exceptions;

/**
 * Thrown when serialized data cannot be turned back into an object.
 */
public class DeserializationException extends Exception {

    /**
     * Takes only a message; no cause is kept with it.
     */
    public DeserializationException(String message) {
        super(message);
    }
}

/*
 * Checked exception holding just an optional detail message; the no-argument constructor leaves it
 * null.
 */
package com.norvomex.communication.exceptions;

public class CommunicationException extends Exception {
    private static final long serialVersionUID = 4118156501695739014L;

    public CommunicationException() {

    }

    public CommunicationException(String message) {
        super(message);
    }
}

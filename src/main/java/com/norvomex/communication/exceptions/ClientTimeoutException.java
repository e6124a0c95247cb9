/*
 * Checked exception that carries only an optional detail message, left null by the no-argument
 * constructor.
 */
package com.norvomex.communication.exceptions;

public class ClientTimeoutException extends Exception {
    private static final long serialVersionUID = 6518344314476051288L;

    public ClientTimeoutException() {
    };

    public ClientTimeoutException(String errorMessage) {
        super(errorMessage);
    }
}

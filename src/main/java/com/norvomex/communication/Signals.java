package com.norvomex.communication;

/**
 * Control messages of the protocol between server and clients, sent by name.
 */
public enum Signals {
    /**
     * Signals travel as name() strings and are compared by name, so renaming a constant changes
     * the protocol.
     */
    BEGIN,
    MOVE,
    END,
    GET_READY,
    READY,
    /**
     * In CommunicationServer this serves only as the default value when a receive fails.
     */
    NO_RESPONSE
}

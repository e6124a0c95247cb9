package com.norvomex.communication;

import java.io.IOException;

/**
 * A two-way channel that carries whole text messages between server and client.
 */
public interface ICommunicationChannel {
    /**
     * The providers call this before handing out a channel, so callers receive channels that are
     * already open.
     */
    void openCommunicationChannel() throws IOException;

    boolean closeCommunicationChannel() throws IOException;

    /**
     * @return false if the message could not be sent
     */
    boolean sendMessage(String message);

    /**
     * Blocks until a message arrives.
     * @param defaultResponse Returned if receiving fails
     */
    String receiveMessage(String defaultResponse);

    /**
     * Waits at most timeout milliseconds for a message to start arriving.
     * @param defaultResponse Returned if receiving fails or times out
     */
    String receiveMessageTimed(String defaultResponse, int timeout);

    /**
     * RunClient keeps handling messages only while this returns true.
     */
    boolean isLive();
}

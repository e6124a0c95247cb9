package com.norvomex.communication;

import java.io.IOException;

/**
 * Opens communication channels of type T, e.g. one per connecting client on the server.
 */
public interface ICommunicationChannelProvider<T extends ICommunicationChannel> {
    /**
     * CommunicationServer calls start once, opens one channel per player, then calls stop.
     */
    void start() throws IOException;

    /**
     * @return The next channel, already opened
     */
    T openNextAvailableChannel() throws IOException;

    /**
     * Stopping ends the handing out of channels. It does not close the channels already opened.
     */
    void stop() throws IOException;
}

package com.norvomex.communication.client;

import com.norvomex.communication.ICommunicationChannelProvider;
import com.norvomex.communication.SocketCommunicationChannel;

import java.io.IOException;
import java.net.Socket;

/**
 * Provides the one channel of a client: a socket connected to the server at host:port.
 */
public class ClientSocketChannelProvider implements ICommunicationChannelProvider<SocketCommunicationChannel> {
    private final String host;
    private final int port;

    public ClientSocketChannelProvider(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Does nothing, because a client has no listening socket to prepare.
     */
    @Override
    public void start() {
    }

    /**
     * Connects to the server; throws if nothing is listening there.
     */
    @Override
    public SocketCommunicationChannel openNextAvailableChannel() throws IOException {
        SocketCommunicationChannel channel = new SocketCommunicationChannel();
        // The Socket constructor connects right away and throws an IOException when no server is
        // listening.
        Socket connection = new Socket(host, port);
        // Frames are written as two small writes; without this each message waits ~40 ms for an ACK.
        connection.setTcpNoDelay(true);
        // The socket is attached before openCommunicationChannel, so the channel goes back to the
        // caller already opened.
        channel.setConnection(connection);
        channel.openCommunicationChannel();
        return channel;
    }

    @Override
    public void stop() {
    }
}

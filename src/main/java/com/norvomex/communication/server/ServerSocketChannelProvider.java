package com.norvomex.communication.server;

import com.norvomex.communication.ICommunicationChannelProvider;
import com.norvomex.communication.SocketCommunicationChannel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a port and hands out one opened socket channel per accepted client.
 */
public class ServerSocketChannelProvider implements ICommunicationChannelProvider<SocketCommunicationChannel> {
    private final int port;
    private final int timeoutMillis;
    /**
     * Null until start runs. openNextAvailableChannel and stop both need start to have been called
     * first.
     */
    private ServerSocket serverSocket;

    /**
     * @param timeoutMillis How long to wait for each client to connect (0 waits forever)
     */
    public ServerSocketChannelProvider(int port, int timeoutMillis) {
        this.port = port;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void start() throws IOException {
        // Binds the port at once and throws an IOException if it is already in use.
        serverSocket = new ServerSocket(port);
        // The timeout applies to each accept call separately, not to the whole wait for all
        // clients.
        serverSocket.setSoTimeout(timeoutMillis);
    }

    /**
     * Blocks until a client connects, or throws SocketTimeoutException after the timeout.
     */
    @Override
    public SocketCommunicationChannel openNextAvailableChannel() throws IOException {
        SocketCommunicationChannel channel = new SocketCommunicationChannel();
        // A timeout throws SocketTimeoutException, which awaitAllClientConnections does not catch.
        Socket connection = serverSocket.accept();
        // Frames are written as two small writes; without this each message waits ~40 ms for an ACK.
        connection.setTcpNoDelay(true);
        channel.setConnection(connection);
        channel.openCommunicationChannel();
        return channel;
    }

    /**
     * Closes the listening socket; channels already opened stay open.
     */
    @Override
    public void stop() throws IOException {
        // After closing, accept no longer works, and only another start call opens the port again.
        serverSocket.close();
    }
}

/*
 * Sends and receives UTF-8 text messages over a socket, framing each as a 4-byte big-endian length
 * followed by the payload. setConnection must be called before openCommunicationChannel, which
 * caches the socket's streams and marks the channel open. Receiving reads the length prefix, then
 * exactly that many payload bytes through buffered_read; receiveMessageTimed first polls until
 * data is available or the timeout passes. On an I/O error, sending and receiving log it, raise
 * exit code 1 and return false or the caller's default instead of throwing.
 */
package com.norvomex.communication;

import com.norvomex.ExitCode;
import com.norvomex.logging.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class SocketCommunicationChannel implements ICommunicationChannel {
    public boolean isConnectionOpen;
    protected Socket connection = null;

    private OutputStream outputStream;
    private InputStream inputStream;

    @Override
    public void openCommunicationChannel() throws IOException {
        this.outputStream = connection.getOutputStream();
        this.inputStream = connection.getInputStream();
        isConnectionOpen = true;
    }

    @Override
    public boolean closeCommunicationChannel() throws IOException {
        this.outputStream.close();
        this.inputStream.close();
        connection.close();
        isConnectionOpen = false;
        return true;
    }

    @Override
    public synchronized boolean sendMessage(String message) {
        try {
            // Unread incoming data at send time is logged with a freshly built exception only to
            // capture the stack trace; the send still goes ahead.
            if (hasMessage()) {
                try {
                    throw new Exception("Stack trace:");
                } catch (Exception ex) {
                    Log.logErrDebug(
                            "Sending message, but incoming channel is ready. This indicates desync between server and client.",
                            ex);
                }
            }

            if (isConnectionOpen) {
                byte[] messageBytes = message.getBytes(Charset.forName("utf8"));

                // Length-prefixed frame: 4-byte big-endian size, then the payload
                outputStream.write(intToBytes(messageBytes.length));
                outputStream.write(messageBytes);
                outputStream.flush();
            }

            // When the channel is not open, nothing is written and false is returned.
            return isConnectionOpen;
        } catch (IOException e) {
            Log.logErr("Error sending message: " + e.getMessage());
            ExitCode.raiseExitCode(1);
            return false;
        }
    }

    private byte[] intToBytes( final int i )
    {
        // For example, a length of 5 becomes the bytes 00 00 00 05.
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(i).array();

    }

    private int bytesToInt( byte[] b ) {

        return ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    @Override
    public synchronized String receiveMessage(String defaultResponse) {

        try {

            byte[] length_bytes = new byte[4];

            this.buffered_read(length_bytes);

            int length = this.bytesToInt(length_bytes);

            // Caps the payload buffer at 100000 bytes; a larger prefix is treated as corrupted, so
            // the caller gets its default response.
            if( length > 100000 ) {
                throw new IOException("Received corrupted message.");
            }

            byte[] msg_buf = new byte[length];

            this.buffered_read(msg_buf);

            // Leading and trailing whitespace of the decoded text is dropped.
            return new String(msg_buf, Charset.forName("utf8")).trim();

        } catch (IOException ex) {
            Log.logErr("Error receiving message: " + ex.getMessage());
            ExitCode.raiseExitCode(1);
        }
        return defaultResponse;
    }

    /**
     * Reads from the input stream until the buffer is completely filled.
     */
    private void buffered_read(byte[] buffer) throws IOException {
        for (int i = 0; i < buffer.length; ) {
            // A read may return fewer bytes than asked, so the loop resumes at offset i until the
            // buffer is full.
            int bytesRead = this.inputStream.read(buffer, i, buffer.length - i);
            if (bytesRead < 0) {
                throw new EOFException("Connection closed while reading message.");
            }
            i += bytesRead;
        }
    }

    @Override
    public String receiveMessageTimed(String defaultResponse, int timeout) {
        try {
            long startTime = System.nanoTime();

            // Busy-wait until data arrives or the timeout expires
            do {
                // The timeout is in milliseconds and is checked before each poll, so a timeout of
                // 0 returns the default at once.
                if (this.elapsedTimeMillis(startTime) >= timeout) {
                    return defaultResponse;
                }

            } while (this.inputStream.available() <= 0);

            // Once any byte is available, the whole frame is read with blocking reads and no
            // further timeout.
            return this.receiveMessage(defaultResponse);

        } catch (IOException ex) {
            Log.logErr("Error receiving (timed) message: " + ex.getMessage());
            ExitCode.raiseExitCode(1);
        }
        return defaultResponse;
    }

    private long elapsedTimeMillis(long startTimeNanos) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos);
    }

    @Override
    public boolean isLive() {
        return connection.isConnected() && !connection.isClosed();
    }

    public void setConnection(Socket connection) {
        this.connection = connection;
    }

    public boolean hasMessage() throws IOException {
        // Uses the socket's input stream directly, so it needs only setConnection, not
        // openCommunicationChannel.
        return connection.getInputStream().available() > 0;
    }
}

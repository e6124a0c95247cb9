/*
 * Holds the fixed identity of one connected player; only the channel is exposed, while the index
 * and UUID appear solely in the label built by toString.
 */
package com.norvomex.communication;

/**
 * A connected player: its index, the channel to it and its UUID.
 */
public class PlayerInfo {
    private final int index;
    private final ICommunicationChannel communicationChannel;
    private final String uuid;

    public PlayerInfo(int index, ICommunicationChannel communicationChannel, String uuid) {
        this.index = index;
        this.communicationChannel = communicationChannel;
        this.uuid = uuid;
    }

    public ICommunicationChannel getCommunicationChannel() {
        return communicationChannel;
    }

    @Override
    public String toString() {
        // For example, index 2 with UUID "abc" gives "Player 2 (abc)".
        return "Player " + index + " (" + uuid + ")";
    }
}

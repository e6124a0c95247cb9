package com.norvomex.game;

import java.util.ArrayList;
import java.util.List;

/**
 * The state handed to the players each turn: the world and every player's data, by player index.
 * It travels as JSON, so it holds only plain fields that Gson can rebuild from the generic type.
 * @param <TWorld> The type of the game world
 * @param <TPlayer> The type of one player's data
 */
public class GameState<TWorld, TPlayer> {
    private TWorld world;
    /**
     * players and playerUUIDs are parallel: a UUID and its player share an index, and setPlayer
     * grows both together.
     */
    private ArrayList<TPlayer> players = new ArrayList<>();
    private ArrayList<String> playerUUIDs = new ArrayList<>();

    public TWorld getWorld() {
        return world;
    }

    public void setWorld(TWorld world) {
        this.world = world;
    }

    /**
     * Sets the data of the player at the given index, replacing any player already there.
     */
    public void setPlayer(TPlayer player, String uuid, int index) {
        // Gaps are filled with null; setting index 2 on an empty state gives [null, null, player].
        while (players.size() <= index) {
            players.add(null);
            playerUUIDs.add(null);
        }
        players.set(index, player);
        playerUUIDs.set(index, uuid);
    }

    /**
     * @return The player with the given UUID, or null if there is none
     */
    public TPlayer getPlayer(String uuid) {
        int index = playerUUIDs.indexOf(uuid);
        return index < 0 ? null : players.get(index);
    }

    /**
     * @return Every player but the one with the given UUID, in index order
     */
    public List<TPlayer> getPlayersExcept(String uuid) {
        List<TPlayer> others = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            // Unfilled slots have a null UUID, so they come back as null players; a null uuid
            // argument throws.
            if (!uuid.equals(playerUUIDs.get(i))) {
                others.add(players.get(i));
            }
        }
        return others;
    }
}

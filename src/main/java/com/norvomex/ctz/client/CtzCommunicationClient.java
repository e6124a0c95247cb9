/*
 * Client connection for this game. Before play, getReady receives a tile grid message and then a
 * world message, and builds a collision cache from them. After each base-class state update,
 * updateState attaches that grid and cache to the new world, so every received state carries the
 * data set up at startup.
 */
package com.norvomex.ctz.client;

import com.norvomex.communication.ICommunicationChannelProvider;
import com.norvomex.communication.SocketCommunicationChannel;
import com.norvomex.communication.client.CommunicationClient;
import com.norvomex.ctz.mapping.WorldTileContainer;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.WorldCollisionCache;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;
import com.norvomex.logging.Log;
import com.norvomex.serialization.ISerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class CtzCommunicationClient extends CommunicationClient<SocketCommunicationChannel, CTZTileWorld, UnitCore[]> {

    /**
     * Built once in getReady; it stays null if getReady failed.
     */
    private WorldCollisionCache collisionCache;
    private TileType[][] tiles;

    public CtzCommunicationClient(ICommunicationChannelProvider<SocketCommunicationChannel> communicationChannelProvider, String uuid, int maxResponseTime, ISerializer serializer, Type gameStateType) {
        super(communicationChannelProvider, uuid, maxResponseTime, serializer, gameStateType);
    }

    @Override
    protected void updateState() throws IOException {
        // super runs first because it replaces gameState, and the tiles and cache are then
        // attached to the new world.
        super.updateState();
        gameState.getWorld().tiles = tiles;
        gameState.getWorld().setCollisionCache(collisionCache);
    }

    @Override
    protected void getReady() {
        //deserialise tiles
        try {
            // The server must send the tile grid first and the world second.
            String tileData = communicationChannel.receiveMessage("");

            WorldTileContainer wtc = serializer.stringToObject(tileData, WorldTileContainer.class);
            this.tiles = wtc.tiles;

            //receive and set CtzTileWorld
            String worldData = communicationChannel.receiveMessage("");
            CTZTileWorld world = serializer.stringToObject(worldData, CTZTileWorld.class);
            // Tiles are attached before createCache so the cache is built from the full grid.
            world.tiles = tiles;
            System.out.println("Generating collision cache");
            this.collisionCache = WorldCollisionCache.createCache(world);

        } catch (ValidationException e) {
            // Errors are only logged, so the fields can stay null and updateState then attaches
            // nulls.
            Log.logErrDebug("Failed to validate client response", e);
        } catch (DeserializationException e) {
            Log.logErrDebug("Failed to deserialize client response", e);
        }
    }

}

/*
 * Wraps a two-dimensional tile grid, storing the given array itself without copying it.
 */
package com.norvomex.ctz.mapping;

import com.norvomex.ctz.objects.enums.TileType;

/**
 * Holds world tiles
 */
public class WorldTileContainer {
    public TileType[][] tiles;

    public WorldTileContainer(TileType[][] tiles) {
        this.tiles = tiles;
    }
}

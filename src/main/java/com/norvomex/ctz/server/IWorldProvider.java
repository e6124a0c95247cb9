/*
 * Declares a source that builds a tile world and may fail on a bad map file.
 */
package com.norvomex.ctz.server;

import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.exceptions.InvalidMapFileException;

public interface IWorldProvider {
    public CTZTileWorld createWorld() throws InvalidMapFileException;
}

package com.norvomex.game;

import com.norvomex.communication.sides.Side;

/**
 * A model that only the server may make, and which hands out its core.
 */
public abstract class SidedServerModel<T> extends SidedModel<T> {

    public SidedServerModel(T core) {
        super(core);
        // super must come first, so the side check follows storing the core.
        Side.assertAccess(Side.SERVER);
    }

    public T getCore() {
        return core;
    }
}

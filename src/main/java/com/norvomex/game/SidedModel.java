package com.norvomex.game;

/**
 * A model that reads and writes its state in a core object, the part that travels between server and
 * clients.
 */
public abstract class SidedModel<T> {

    /**
     * State lives here so that it travels with the core.
     */
    protected T core;

    public SidedModel(T core) {
        this.core = core;
    }
}

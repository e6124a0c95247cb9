package com.norvomex.game.engine;

/**
 * Something placed on a tile of the world.
 */
public abstract class Entity {

    /**
     * Null until setPosition is first called.
     */
    private Point position;

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public abstract boolean isDead();
}

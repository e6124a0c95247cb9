/*
 * Tile kinds, each recording whether it blocks bullets and movement; only walls block either, and
 * spawn tiles behave like floor.
 */
package com.norvomex.ctz.objects.enums;

public enum TileType {
    WALL(true, true),
    FLOOR(false, false),
    AMBER_SPAWN(false, false),
    BLUE_SPAWN(false, false);

    private boolean blockBullets;
    private boolean blockMovement;

    /**
     * The constructor takes the bullet flag first, then the movement flag.
     */
    TileType(boolean blockBullets, boolean blockMovement) {
        this.blockBullets = blockBullets;
        this.blockMovement = blockMovement;
    }

    public boolean doesBlockBullets() {
        return blockBullets;
    }

    public boolean doesBlockMovement() {
        return blockMovement;
    }

}

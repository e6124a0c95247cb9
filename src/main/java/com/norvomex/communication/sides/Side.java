package com.norvomex.communication.sides;

/**
 * The side this process runs as. Server-only models assert the SERVER side; tests run as TEST, which
 * may reach both.
 */
public enum Side {
    SERVER, CLIENT, TEST;

    /**
     * Null until setCurrentSide runs. While it is null, assertAccess throws for any non-null side.
     */
    private static Side currentSide;

    public static void setCurrentSide(Side side) {
        currentSide = side;
    }

    public static Side getCurrentSide() {
        return currentSide;
    }

    /**
     * @throws IllegalStateException when the current side is neither the given one nor TEST
     */
    public static void assertAccess(Side side) {
        // TEST passes every check, so tests can reach both server and client code.
        if (currentSide != side && currentSide != TEST) {
            throw new IllegalStateException("Only the " + side + " side may do this, not " + currentSide);
        }
    }
}

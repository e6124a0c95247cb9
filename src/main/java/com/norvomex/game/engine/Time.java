/*
 * Converts System.nanoTime to whole milliseconds, for measuring intervals.
 */
package com.norvomex.game.engine;

/**
 * A monotonic clock.
 */
public final class Time {

    private Time() {
    }

    public static long getAccurateTimeMillis() {
        return System.nanoTime() / 1_000_000;
    }
}

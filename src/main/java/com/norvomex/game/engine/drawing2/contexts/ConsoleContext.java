package com.norvomex.game.engine.drawing2.contexts;

import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the registered console views as a grid of characters, one character per tile, and prints
 * it as one text line per map row.
 */
public class ConsoleContext {

    // Copied on write, so a view may unregister itself while it is being drawn.
    private static final List<View<?, ConsoleContext>> OBSERVERS = new CopyOnWriteArrayList<>();

    private final PrintStream out;
    private final Map<Point, Character> chars = new HashMap<>();
    /**
     * The layer of the character shown on each tile, compared by the next drawChar there.
     */
    private final Map<Point, Integer> layers = new HashMap<>();
    private int width;
    private int height;

    public ConsoleContext(PrintStream out) {
        this.out = out;
    }

    public static void registerDrawLoopObserver(View<?, ConsoleContext> view) {
        OBSERVERS.add(view);
    }

    public static void unregisterDrawLoopObserver(View<?, ConsoleContext> view) {
        OBSERVERS.remove(view);
    }

    /**
     * Puts a character on a tile unless a character of a higher layer is already there; the grid
     * grows to hold every tile drawn.
     */
    public void drawChar(Point tile, char c, int layer) {
        Integer currentLayer = layers.get(tile);
        // On equal layers the later call wins.
        if (currentLayer == null || currentLayer <= layer) {
            chars.put(tile, c);
            layers.put(tile, layer);
            // The size only grows; tiles with negative coordinates are stored but never printed,
            // as rows and columns start at 0.
            width = Math.max(width, tile.x + 1);
            height = Math.max(height, tile.y + 1);
        }
    }

    public void clear() {
        chars.clear();
        layers.clear();
        width = 0;
        height = 0;
    }

    /**
     * Clears the grid, has every registered view draw into it and writes it to the stream; tiles
     * nothing was drawn on print as spaces.
     */
    public void print() {
        // Cleared first so the size fits this frame and no tile from the previous one remains.
        clear();
        for (View<?, ConsoleContext> view : OBSERVERS) {
            // A view that throws stops this print, and nothing is written.
            view.drawSubject(this);
        }
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sb.append(chars.getOrDefault(new Point(x, y), ' '));
            }
            sb.append(System.lineSeparator());
        }
        out.print(sb);
        out.flush();
    }
}

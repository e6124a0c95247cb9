/*
 * Renders the whole world grid to the console on every draw, one character per tile on the world
 * layer. Spawn and floor tiles are blanks, walls are 'X', and any other tile type is '?'. The view
 * joins the console draw loop when built.
 */
package com.norvomex.ctz.server.views.console;

import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

public class WorldConsoleView extends View<WorldServer, ConsoleContext> {
    public WorldConsoleView(WorldServer subject) {
        super(subject);
        ConsoleContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(ConsoleContext context) {
        // Visits every tile column by column; a zero width or height draws nothing.
        for (int x = 0; x < subject.getWidth(); x++) {
            for (int y = 0; y < subject.getHeight(); y++) {
                Point tileCoords = new Point(x, y);
                char tileIcon = getIcon(subject.getTile(tileCoords));
                context.drawChar(tileCoords, tileIcon, Layer.WORLD_LAYER);
            }
        }
    }

    private char getIcon(TileType type) {
        switch (type) {
        case AMBER_SPAWN:
        case BLUE_SPAWN:
        case FLOOR:
            return ' ';
        case WALL:
            return 'X';
        }
        // Reached for any tile type the switch does not list.
        return '?';
    }
}

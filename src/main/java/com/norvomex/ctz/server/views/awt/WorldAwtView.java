/*
 * Draws the map as a single image that is rendered once from the tile grid in the constructor.
 * Wall tiles whose neighbours in every direction are walls or off the map are painted black. Each
 * draw interpolates the drawn size from 1x1 toward the image's full pixel size, so the world grows
 * in. The view is centred on the map's pixel midpoint.
 */
package com.norvomex.ctz.server.views.awt;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.DimensionInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WorldAwtView extends View<WorldServer, AWTContext> implements IAnimated {
    /**
     * Each tile type maps to either the wall sprite or the floor sprite, as chosen by
     * getSpritePath.
     */
    private static final Map<TileType, BufferedImage> TILE_TYPE_TO_SPRITE_MAP = new HashMap<>();
    private static BufferedImage BLACK_TILE;

    static {
        try {
            for (TileType tileType : TileType.values())
                TILE_TYPE_TO_SPRITE_MAP.put(tileType, AWTContext.loadImage(new File(getSpritePath(tileType))));
            BLACK_TILE = AWTContext.loadImage(new File(PathUtils.RESOURCES_DIR_PATH + "HUD/black.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private BufferedImage worldImage;
    Dimension targetSize;
    Dimension currentSize;
    DimensionInterpolator dimensionInterpolator;

    public WorldAwtView(WorldServer worldServer) {
        super(worldServer);

        // The image is sized at width and height in tiles times the tile pixel size.
        worldImage = AWTContext.createCompatibleImage(worldServer.getWidth() * Constants.TILE_SIZE_PIXELS, worldServer.getHeight() * Constants.TILE_SIZE_PIXELS);

        // Must run after worldImage exists, since it paints into it.
        renderWorldImage(worldServer);

        // Starting at 1x1 makes the first draws tiny; the size grows toward targetSize.
        currentSize = new Dimension(1, 1);
        targetSize = new Dimension(worldImage.getWidth(), worldImage.getHeight());

        dimensionInterpolator = new DimensionInterpolator(InterpolationType.SMOOTH);
        dimensionInterpolator.setStart(currentSize);

        AWTContext.registerDrawLoopObserver(this);
    }

    private void renderWorldImage(WorldServer worldServer) {
        Graphics2D g = (Graphics2D) worldImage.getGraphics();

        for (int x = 0; x < subject.getWidth(); x++)
            for (int y = 0; y < subject.getHeight(); y++) {
                Point tilePoint = new Point(x, y);
                TileType tileType = subject.getTile(tilePoint);

                // Only walls can be surrounded; the flag is ANDed with each direction's check, so
                // one in-bounds non-wall neighbour clears it.
                boolean surroundedByWalls = tileType == TileType.WALL;
                for (Direction direction : Direction.values()) {
                    Point movedPoint = direction.movePoint(tilePoint);
                    surroundedByWalls = surroundedByWalls && ((!subject.isWithinBounds(movedPoint)) || subject.getTile(movedPoint) == TileType.WALL);
                }
                // If a wall is fully surrounded by walls (or beyond map boundary) render it as black
                g.drawImage(surroundedByWalls ? BLACK_TILE : TILE_TYPE_TO_SPRITE_MAP.get(tileType),
                        x * Constants.TILE_SIZE_PIXELS, y * Constants.TILE_SIZE_PIXELS,
                        Constants.TILE_SIZE_PIXELS, Constants.TILE_SIZE_PIXELS, null);
            }
        // Releases the graphics context; the image is not rendered again afterwards.
        g.dispose();
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // Moves one interpolation step toward full size on each draw.
        currentSize = dimensionInterpolator.interpolate(currentSize, targetSize);
        // Draws at the map's pixel centre. For example, a 20-tile-wide map is drawn at x equal to
        // 10 tiles' worth of pixels.
        awtContext.draw(worldImage, subject.getWidth() * Constants.TILE_SIZE_PIXELS / 2,
                subject.getHeight() * Constants.TILE_SIZE_PIXELS / 2,
                Layer.WORLD_LAYER, currentSize.width, currentSize.height, 0, 1f);
    }

    @Override
    public boolean isAnimating() {
        // Always reports not animating.
        return false;
    }

    private static String getSpritePath(TileType tile) {
        // Only WALL gets the wall sprite; every other tile type uses the floor sprite.
        return PathUtils.RESOURCES_DIR_PATH + "Tiles/" + ((tile == TileType.WALL) ? "wall" : "floor") + "_small.png";
    }
}

package com.norvomex.exceptions;

import java.awt.Color;

/**
 * Both constructors put the map name first in the message.
 */
public class InvalidMapFileException extends Exception {

    /**
     * Constructor that gets thrown when the file type saved in Red, Green, and Blue does not correspond to an object
     * or tile type.
     *
     * @param map          The name of the map
     * @param invalidPixel The invalid pixel we encountered.
     * @param x            The x coordinate of the tile with that pixel
     * @param y            The y coordinate of the tile with that pixel.
     */
    public InvalidMapFileException(String map, Color invalidPixel, int x, int y) {
        // All four channels, alpha included, are listed along with x and y so the pixel can be
        // found in the image.
        super(String.format("Error reading map file %s.\n" +
                        "There is no tile or entity corresponding to R = %d, G = %d, B = %d, A = %d.\n" +
                        "Pixel: %d , %d",
                map,
                invalidPixel.getRed(),
                invalidPixel.getGreen(),
                invalidPixel.getBlue(),
                invalidPixel.getAlpha(),
                x,
                y));
    }

    /**
     * @param map        The name of the map we were loading
     * @param parseError The error we encountered
     */
    public InvalidMapFileException(String map, String parseError) {
        // The parse error text goes on its own line after the map name.
        super(String.format("Error reading map file %s.\n%s", map, parseError));
    }
}

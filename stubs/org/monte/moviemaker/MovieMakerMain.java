/*
 * Stand-in for Monte Media's MovieMaker program, which no package registry serves. It is a small
 * replacement written for this project, not Monte's code: it takes an .avi path and then image files,
 * and writes those images in order as the frames of the movie, through Monte's own AVIWriter.
 */
package org.monte.moviemaker;

import org.monte.media.Format;
import org.monte.media.FormatKeys.MediaType;
import org.monte.media.avi.AVIWriter;
import org.monte.media.math.Rational;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import static org.monte.media.VideoFormatKeys.*;

public class MovieMakerMain {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: MovieMaker <movie.avi> <frame image> [<frame image> ...]");
            return;
        }
        try {
            makeMovie(new File(args[0]), args);
        } catch (IOException e) {
            System.err.println("Could not make the movie: " + e.getMessage());
        }
    }

    private static void makeMovie(File movieFile, String[] args) throws IOException {
        AVIWriter writer = null;
        BufferedImage frame = null;
        try {
            for (int i = 1; i < args.length; i++) {
                BufferedImage image = ImageIO.read(new File(args[i]));
                if (image == null) {
                    throw new IOException(args[i] + " is not an image");
                }
                if (writer == null) {
                    // Every frame takes the size of the first one.
                    frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                    writer = new AVIWriter(movieFile);
                    writer.addTrack(new Format(MediaTypeKey, MediaType.VIDEO, EncodingKey, ENCODING_AVI_PNG,
                            WidthKey, frame.getWidth(), HeightKey, frame.getHeight(), DepthKey, 24,
                            FrameRateKey, new Rational(1, 1)));
                }
                Graphics2D graphics = frame.createGraphics();
                graphics.drawImage(image, 0, 0, frame.getWidth(), frame.getHeight(), null);
                graphics.dispose();
                writer.write(0, frame, 1);
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

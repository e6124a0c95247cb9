/*
 * Draws maps from text rows as PNGs, using colour() for each character, and runs the map compiler
 * and NavigationCache on them. The tests check the text map the compiler prints, its error
 * messages for a map with an unknown colour or a missing spawn, and saving and loading navigation
 * data. Compiled data is checked by assertCacheEqualsSearch, which compares the cache's next
 * direction with the world's own search for every ordered pair of tiles.
 */
package com.norvomex.ctz.server;

import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.mapping.NavigationCache;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.server.mapping.BitmapWorldProvider;
import com.norvomex.exceptions.InvalidMapFileException;
import com.norvomex.game.engine.Point;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class MapCompilerTest {
    /**
     * X wall, space floor, 0-3 amber and 4-7 blue spawns, N/A/B neutral, amber and blue control
     * points, + a pickup on floor, ? a colour that is no tile.
     */
    private static final String[] MAP = {
            "XXXXXXXX",
            "X01X 45X",
            "X23XN67X",
            "X A + BX",
            "XXXXXXXX"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compiledDirectionsEqualTheSearch() throws Exception {
        File png = writeMap("tiny", MAP);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            RunMapCompiler.main(new String[] {png.getPath(), "notes.txt"}); // not a .png: skipped
        } finally {
            System.setOut(stdout);
        }

        String n = System.lineSeparator();
        // Spawns are printed as floor spaces, so the row "X01X 45X" becomes "X  X   X", while
        // control points and the pickup keep their letters.
        String textMap = "XXXXXXXX" + n + "X  X   X" + n + "X  XN  X" + n + "X A + BX" + n + "XXXXXXXX" + n;
        assertTrue(printed.toString(), printed.toString().contains(textMap));
        // The compiler is expected to write tiny.nac next to tiny.png in the temporary folder.
        NavigationCache.loadCompiledData(new File(tmp.getRoot(), "tiny.nac").getPath());
        assertCacheEqualsSearch(png);
    }

    @Test
    public void badMapsAreRefused() throws Exception {
        File unknownColour = writeMap("colour", MAP[0], MAP[1], MAP[2], "X A +?BX", MAP[4]);
        String error = assertThrows(InvalidMapFileException.class,
                () -> RunMapCompiler.main(new String[] {unknownColour.getPath()})).getMessage();
        // The '?' is at index 5 of row 3 ("X A +?BX"), which gives the pixel position 5 , 3 named
        // in the message, along with its colour channels.
        assertTrue(error, error.contains("R = 12, G = 34, B = 56") && error.contains("Pixel: 5 , 3"));

        // One blue spawn, the 7, is replaced by floor, leaving Blue with three spawns.
        File threeBlueSpawns = writeMap("spawns", MAP[0], MAP[1], "X23XN6 X", MAP[3], MAP[4]);
        error = assertThrows(InvalidMapFileException.class,
                () -> RunMapCompiler.main(new String[] {threeBlueSpawns.getPath()})).getMessage();
        assertTrue(error, error.contains("There must be exactly 4 spawn points for each team. Amber had 4 spawns, and Blue had 3."));
    }

    @Test
    public void navigationDataIsSavedAndLoadedUnderItsName() throws Exception {
        Side.setCurrentSide(Side.TEST);
        File png = writeMap("tiny", MAP);
        NavigationCache.compileNavigationData(new BitmapWorldProvider(png.getPath()).createWorld());
        String name = new File(tmp.getRoot(), "saved").getPath();
        NavigationCache.saveNavigationData(name);
        assertTrue(new File(name + ".nac").isFile());

        // After clear() no data is ready, so the load below is what makes the cache usable again.
        NavigationCache.clear();
        assertFalse(NavigationCache.isNavigationDataReady());
        NavigationCache.loadCompiledData(name);
        assertTrue(NavigationCache.isNavigationDataReady());
        assertCacheEqualsSearch(png);
        // Loading a name with no .nac file behind it must throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> NavigationCache.loadCompiledData(name + "-missing"));
    }

    /** Compares the loaded cache with CTZTileWorld's search (which skips the cache on the TEST side). */
    private static void assertCacheEqualsSearch(File png) throws Exception {
        Side.setCurrentSide(Side.TEST);
        CTZTileWorld world = new BitmapWorldProvider(png.getPath()).createWorld();
        // Tile index i maps to x = i % width and y = i / width; for this 8 x 5 map, i = 13 gives
        // (5, 1). All 40 x 40 ordered pairs are checked, including each tile paired with itself.
        int tiles = world.width * world.height;
        for (int i = 0; i < tiles; i++) {
            for (int j = 0; j < tiles; j++) {
                Point from = new Point(i % world.width, i / world.width);
                Point to = new Point(j % world.width, j / world.width);
                assertEquals(from + " -> " + to, world.getNextDirectionInPath(from, to),
                        NavigationCache.getNextDirectionInPath(from, to));
            }
        }
    }

    private File writeMap(String name, String... rows) throws IOException {
        // ARGB keeps the alpha channel, which the '+' colour uses to carry its meta value.
        BufferedImage image = new BufferedImage(rows[0].length(), rows.length, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                image.setRGB(x, y, colour(rows[y].charAt(x)));
            }
        }
        File png = new File(tmp.getRoot(), name + ".png");
        ImageIO.write(image, "png", png);
        return png;
    }

    private static int colour(char c) {
        switch (c) {
            case 'X': return Color.BLACK.getRGB();
            case ' ': return Color.WHITE.getRGB();
            case 'N': return Color.GRAY.getRGB();
            case 'A': return Color.RED.getRGB();
            case 'B': return Color.GREEN.getRGB();
            case '+': return 0x01FFFFFF; // floor whose alpha (meta) 1 places the first pickup type
            case '?': return new Color(12, 34, 56).getRGB();
            default:
                // Spawn digits give distinct colours: amber '2' becomes (255, 255, 100) and blue
                // '6' becomes (0, 100, 255). Any other character would also land here with an
                // unrelated value.
                int spawn = c - '0';
                return spawn < 4 ? new Color(255, 255, 50 * spawn).getRGB() : new Color(0, 50 * (spawn - 4), 255).getRGB();
        }
    }
}

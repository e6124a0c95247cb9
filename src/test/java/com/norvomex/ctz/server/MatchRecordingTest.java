package com.norvomex.ctz.server;

import com.norvomex.ctz.client.CtzAiMoveProvider;
import com.norvomex.files.PathUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.monte.media.avi.TechSmithCodecCore;
import org.monte.media.riff.RIFFChunk;
import org.monte.media.riff.RIFFParser;
import org.monte.media.riff.RIFFVisitor;

import javax.imageio.ImageIO;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Records a few turns of a real match with the frame hidden, as --record --nogui does, with no
 * display, and reads the AVI back.
 */
public class MatchRecordingTest {

    /**
     * Differs from the other match tests' ports so that their servers do not collide.
     */
    private static final int PORT = 47203;
    private static final int TURN_LIMIT = 3;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The recording is named after the two player uuids and the map.
     */
    private final File video = new File(PathUtils.CURRENT_DIR_PATH + "Videos/Test0_vs_Test1_on_arena.avi");

    @BeforeClass
    public static void noDisplay() {
        // Any window the recording tried to open would now fail.
        System.setProperty("java.awt.headless", "true");
    }

    @After
    public void tearDown() {
        // The match saves its result into the shared results directory, so it is removed after
        // each run.
        new File(PathUtils.RESULTS_DIR_PATH + "Test0.Test1.arena.json").delete();
        video.delete();
        // Removes the Videos directory only if the recording was its last file, since File.delete
        // fails on a non-empty directory.
        video.getParentFile().delete();
    }

    @Test(timeout = 60000)
    public void recordsTheMatchWithTheFrameHidden() throws Exception {
        CyberTeamZero game = new JoinedMatch(temp, PORT, TURN_LIMIT, new CtzAiMoveProvider(0, "Test0"),
                "--nogui", "--record").game;
        game.start();

        RIFFParser parser = new RIFFParser();
        // Only the declared chunks are collected, so the list holds avih first and then one entry
        // per 00dc frame.
        parser.declareDataChunk(RIFFParser.stringToID("hdrl"), RIFFParser.stringToID("avih"));
        parser.declareDataChunk(RIFFParser.stringToID("movi"), RIFFParser.stringToID("00dc"));
        List<byte[]> chunks = new ArrayList<>();
        try (InputStream in = new BufferedInputStream(new FileInputStream(video))) {
            parser.parse(in, new RIFFVisitor() {
                public boolean enteringGroup(RIFFChunk group) {
                    return true;
                }

                public void enterGroup(RIFFChunk group) {
                }

                public void leaveGroup(RIFFChunk group) {
                }

                public void visitChunk(RIFFChunk group, RIFFChunk chunk) {
                    chunks.add(chunk.getData());
                }
            });
        }
        // avih: the frame count at byte 16, the width and height at 32 and 36.
        ByteBuffer header = ByteBuffer.wrap(chunks.remove(0)).order(ByteOrder.LITTLE_ENDIAN);
        // 32 pixels per tile, plus 220 for the HUD; the height counts at least 25 rows. A 20 by 15
        // map would give 860 by 832.
        int width = game.world.getWidth() * 32 + 220;
        int height = Math.max(game.world.getHeight(), 25) * 32 + 32;
        assertEquals(width, header.getInt(32));
        assertEquals(height, header.getInt(36));

        // waitForGUI renders ceil(ms * 0.03) + 1 frames: 31 before the first turn, 16 after each
        // turn, and 151 of the game over, recorded before the file is closed during the last turn.
        int frames = 31 + TURN_LIMIT * 16 + 151;
        assertEquals(frames, header.getInt(16));
        assertEquals(frames, chunks.size());

        // The frames show the match: the board and the HUD before the game over, then the blackout
        // over the whole board.
        TechSmithCodecCore codec = new TechSmithCodecCore();
        // Frames are decoded in order into one buffer, since a frame may hold only the changes
        // from the frame before.
        int[] pixels = new int[width * height];
        int wall = ImageIO.read(new File(PathUtils.RESOURCES_DIR_PATH + "Tiles/wall_small.png")).getRGB(16, 16) & 0xFFFFFF;
        int logo = ImageIO.read(new File(PathUtils.RESOURCES_DIR_PATH + "HUD/logo.png")).getRGB(100, 30) & 0xFFFFFF;
        for (int i = 0; i < frames; i++) {
            byte[] chunk = chunks.get(i);
            codec.decode24(chunk, 0, chunk.length, pixels, pixels, width, height, false);
            // The last frame before the 151 game-over frames.
            if (i == frames - 152) {
                // Centre of the bottom-left tile.
                int corner = (game.world.getHeight() - 1) * 32 + 16;
                assertEquals(Integer.toHexString(wall), Integer.toHexString(pixels[corner * width + 16] & 0xFFFFFF));
                assertEquals(Integer.toHexString(logo),
                        Integer.toHexString(pixels[30 * width + game.world.getWidth() * 32 + 100] & 0xFFFFFF));
            }
        }
        // The buffer now holds the last frame, the fully faded game over; only the lower half of
        // the board is sampled.
        for (int x = 0; x < game.world.getWidth(); x++) {
            for (int y = game.world.getHeight() / 2; y < game.world.getHeight(); y++) {
                assertEquals("blackout at " + x + "," + y, 0, pixels[(y * 32 + 16) * width + x * 32 + 16] & 0xFFFFFF);
            }
        }
    }
}

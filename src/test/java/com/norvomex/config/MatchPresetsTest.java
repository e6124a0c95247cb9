/*
 * Checks JSONConfigManager's preset files in a temporary folder and SemanticConfigValidator's
 * rules for a MatchConfig. The preset tests cover a save, list, load and delete cycle, the stream
 * overloads, refused names and broken files; the validator test changes one setting at a time from
 * a valid config and restores it before the next.
 */
package com.norvomex.config;

import com.norvomex.exceptions.InvalidSettingsException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class MatchPresetsTest {
    private static final String AI = "src/main/java/PlayerAI.java";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void presetIsSavedListedLoadedAndDeleted() throws Exception {
        // Each preset is a file named after it with .json, directly in this folder, as the read of
        // duel.json below shows.
        JSONConfigManager presets = new JSONConfigManager(tmp.getRoot().getPath() + "/");
        // One player path lies inside the working directory and the other in the temporary folder
        // outside it.
        String inside = new File(AI).getCanonicalPath();
        String outside = tmp.newFile("bot.jar").getCanonicalPath();
        MatchConfig config = new MatchConfig();
        config.setMapName("arena");
        config.setTurnLimit(42);
        config.setPlayerPaths(new String[] {inside, outside});

        presets.save("duel", config);
        String stored = new String(Files.readAllBytes(new File(tmp.getRoot(), "duel.json").toPath()), StandardCharsets.UTF_8);
        // The stored text keeps the inside path relative, exactly as AI is written, and the
        // outside one absolute, while the config in memory keeps its canonical path.
        assertTrue(stored, stored.contains("[\"" + AI + "\",\"" + outside + "\"]"));
        assertEquals(inside, config.getPlayerPaths()[0]);
        assertArrayEquals(new String[] {"duel"}, presets.getSavedIDs());
        assertEquals(config, presets.load("duel"));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The stream overloads must round-trip the config the same way as the named file does.
        presets.save(stream, config);
        assertEquals(config, presets.load(new ByteArrayInputStream(stream.toByteArray())));

        presets.delete("duel");
        assertFalse(presets.exists("duel"));
        assertEquals(0, presets.getSavedIDs().length);
    }

    @Test
    public void emptyNamesAndNamesWithASlashAreRefused() {
        JSONConfigManager presets = new JSONConfigManager(tmp.getRoot().getPath() + "/");
        // The names are empty, hold a forward slash, or hold a backslash; every operation refuses
        // each of them with IllegalArgumentException.
        for (String name : new String[] {"", "../escape", "a\\b"}) {
            assertThrows(IllegalArgumentException.class, () -> presets.save(name, new MatchConfig()));
            assertThrows(IllegalArgumentException.class, () -> presets.load(name));
            assertThrows(IllegalArgumentException.class, () -> presets.delete(name));
        }
    }

    @Test
    public void corruptOrIncompleteFilesGiveInvalidSettingsException() throws Exception {
        JSONConfigManager presets = new JSONConfigManager(tmp.getRoot().getPath() + "/");
        // Text that is not JSON, cut-off JSON, a null map name, player paths holding an empty
        // string and a null, and an empty file.
        String[] files = {"not a preset", "{\"mapName\":\"arena\",\"turnLimit\":",
                "{\"mapName\":null}", "{\"playerPaths\":[\"\",null]}", ""};
        for (int i = 0; i < files.length; i++) {
            Files.write(new File(tmp.getRoot(), "bad" + i + ".json").toPath(), files[i].getBytes(StandardCharsets.UTF_8));
            // Copied because the lambda needs an effectively final name; the file's content serves
            // as the failure message.
            String name = "bad" + i;
            assertThrows(files[i], InvalidSettingsException.class, () -> presets.load(name));
        }
        // An empty stream fails the same way an empty file does.
        assertThrows(InvalidSettingsException.class, () -> presets.load(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void validatorAcceptsAShippedMapWithinBoundsOnly() {
        MatchConfig config = new MatchConfig();
        config.setMapName("arena");
        config.setPlayerPaths(new String[] {"", new File(AI).getAbsolutePath()});
        // The flags switch on the upper bound checks and the player path checks, as the messages
        // below say; an empty path passes both.
        assertTrue(SemanticConfigValidator.validate(config, true, true));

        config.setTurnLimit(SemanticConfigValidator.MAX_NUM_TURNS + 1);
        assertTrue("upper bounds only when asked", SemanticConfigValidator.validate(config, false, false));
        assertFalse(SemanticConfigValidator.validate(config, true, false));
        // Lower bounds, the minimum response time and the map name are checked even with both
        // flags off.
        config.setTurnLimit(0);
        assertFalse(SemanticConfigValidator.validate(config, false, false));
        config.setTurnLimit(100);
        config.setMaxResponseTime(SemanticConfigValidator.MIN_RESPONSE_TIME - 1);
        assertFalse(SemanticConfigValidator.validate(config, false, false));
        config.setMaxResponseTime(400);

        config.setMapName("nosuchmap");
        assertFalse(SemanticConfigValidator.validate(config, false, false));
        config.setMapName("arena");

        // "Maps" passes until player paths are checked.
        config.setPlayerPaths(new String[] {"", "Maps"});
        assertTrue("paths only when asked", SemanticConfigValidator.validate(config, false, false));
        assertFalse(SemanticConfigValidator.validate(config, false, true));
    }
}

/*
 * Runs the server main class and RunClient as separate JVMs through Program, and checks their exit
 * codes and printed output for settings errors, for unknown or repeated client UUIDs and for a
 * human preset run without a GUI. Presets are built by preset() and written as JSON into temporary
 * folders by savePreset(), and the server is pointed at them with --config. Every Program goes
 * into started, so stopLeftovers kills any child still running after each test. Each test's preset
 * uses its own port counted from PORT.
 */
package com.norvomex.ctz.server;

import com.google.gson.reflect.TypeToken;
import com.norvomex.communication.client.ClientSocketChannelProvider;
import com.norvomex.communication.server.CommunicationServer;
import com.norvomex.config.JSONConfigManager;
import com.norvomex.config.MatchConfig;
import com.norvomex.ctz.client.CtzCommunicationClient;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.game.GameState;
import com.norvomex.serialization.JSONSerializer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The error paths of the server and the client, each run as its own program from the repo root.
 */
public class ErrorPathsTest {
    /**
     * Fully qualified name, because the child JVM gets it as the main class to run.
     */
    private static final String SERVER = RunServer.class.getName();
    /**
     * Made absolute against this JVM's working folder, so the path written into a preset still
     * resolves wherever the reading process runs.
     */
    private static final String AI_PATH = new File("src/main/java/PlayerAI.java").getAbsolutePath();
    private static final int PORT = 47150;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every child process started by this test, kept so it can be killed afterwards.
     */
    private final List<Program> started = new ArrayList<>();

    /**
     * JUnit runs this after each test, even a failed one, so a server still waiting for a player
     * does not keep holding its port into the next test.
     */
    @After
    public void stopLeftovers() {
        for (Program program : started) {
            program.process.destroyForcibly();
        }
    }

    @Test
    public void missingOrBadSettingsEndTheProgram() throws Exception {
        // A turn limit of 0 is the invalid setting here; the assertion below expects an
        // InvalidSettingsException that names the preset, zeroturns.
        File zeroTurns = savePreset(tmp.newFolder(), "zeroturns", preset(PORT + 2, AI_PATH, AI_PATH, 0, 1000));
        // All four programs are started before any is awaited, so they run at the same time.
        Program noArgs = start(null, SERVER);
        Program unknown = start(null, SERVER, "--config", "nosuchpreset", "--nogui");
        Program invalid = start(null, SERVER, "--config", zeroTurns.getPath(), "--nogui");
        Program client = start(null, "RunClient", "-c", "nosuchpreset", "-u", "a");

        // Each of the three server settings errors is expected to end the server with exit code 2.
        assertEquals(2, noArgs.exitCode());
        assertTrue(noArgs.output(), noArgs.output().contains("The 'config' parameter must be given"));
        assertEquals(2, unknown.exitCode());
        assertTrue(unknown.output(), unknown.output().contains("config nosuchpreset was not found"));
        assertEquals(2, invalid.exitCode());
        assertTrue(invalid.output(), invalid.output().contains("InvalidSettingsException: zeroturns"));
        // The client's exit code is not checked; the call only waits for it to end so that its
        // output is complete.
        client.exitCode();
        assertTrue(client.output(), client.output().contains("IO Error starting client"));
    }

    @Test(timeout = 30000)
    public void unknownClientIsTurnedAwayWhileTheServerWaitsForAKnownOne() throws Exception {
        // A short serverTimeout of 3000 ms makes the server give up on player b, who never
        // connects, well inside the 30 s test timeout.
        File config = savePreset(tmp.newFolder(), "uuids", preset(PORT, AI_PATH, AI_PATH, 10, 3000));
        Program server = start(null, SERVER, "--config", config.getPath(), "--nogui",
                "--playeruuid0", "a", "--playeruuid1", "b");
        // The first client must not connect before the server prints its ready signal.
        server.awaitOutput(CommunicationServer.LAUNCHER_READY_SIGNAL);

        CtzCommunicationClient stranger = client("zzz");
        stranger.connectToServer();
        // One message is enough: the server sends END to a UUID it does not know, and the client
        // stops being live.
        stranger.handleMessage();
        assertFalse("the stranger got END and closed", stranger.isLive());
        CtzCommunicationClient known = client("a");
        known.connectToServer();
        // Waiting for a's assignment makes the next connection a second connection for an index
        // that is already taken.
        server.awaitOutput("Assigned index 0 (Amber)");
        // a connects again: its earlier connection is ended, and the server still waits for b.
        CtzCommunicationClient again = client("a");
        again.connectToServer();
        // The first connection of a reads the END that the server sent it when a connected again.
        known.handleMessage();
        assertFalse("the earlier connection got END and closed", known.isLive());

        // Player b never comes, so the server gives up after its serverTimeout.
        assertEquals(2, server.exitCode());
        String out = server.output();
        int strangerIn = out.indexOf("Connected player with UUID zzz");
        int turnedAway = out.indexOf("Unknown player: zzz. Waiting for a different connection.");
        // Checks the order of events: the stranger connects, then is turned away, and only after
        // that does a connect.
        assertTrue(out, 0 <= strangerIn && strangerIn < turnedAway && turnedAway < out.indexOf("Connected player with UUID a"));
        // Splitting with limit -1 keeps a trailing empty piece, so the number of pieces minus one
        // is the number of times the signal appears, even when it ends the output; the test
        // expects four.
        assertEquals(out, 4, out.split(CommunicationServer.LAUNCHER_READY_SIGNAL, -1).length - 1);
        assertTrue(out, out.contains("SocketTimeoutException"));
        // The last connection is read once more after the server has ended. Its result is not
        // checked; the call only has to return without throwing.
        again.handleMessage();
    }

    @Test
    public void humanPresetWithoutGuiEndsOnceItsAiClientIsIn() throws Exception {
        // Player 0 has an empty path. The assertions below expect the server to treat it as a
        // human competitor.
        MatchConfig human = preset(PORT + 1, "", AI_PATH, 10, 30000);
        File config = savePreset(tmp.newFolder(), "human", human);
        Program server = start(null, SERVER, "--config", config.getPath(), "--nogui",
                "--playeruuid0", "me", "--playeruuid1", "b");
        server.awaitOutput(CommunicationServer.LAUNCHER_READY_SIGNAL);
        // The client reads presets by name from MatchPresets/ of its working folder, so it runs in a
        // folder of its own, which has no Maps/arena.nac either.
        File clientRoot = tmp.newFolder();
        savePreset(new File(clientRoot, "MatchPresets"), "human", human);
        // UUID b is player 1, so this is the AI client the server is waiting for.
        Program client = start(clientRoot, "RunClient", "-c", "human", "-u", "b");

        // Unlike the settings errors above, this error is expected to end the server with exit
        // code 1.
        assertEquals(1, server.exitCode());
        String out = server.output();
        int clientIn = out.indexOf("Assigned index 1 (Blue)");
        // The error must come after the AI client has been given index 1, so the server rejects
        // the human only once its AI client is in.
        assertTrue(out, 0 <= clientIn && clientIn < out.indexOf(
                "ERROR: Human competitors are not supported without a GUI. Server exiting."));
        // Waits for the client to end before its output is read.
        client.exitCode();
        assertTrue(client.output(), client.output().contains(
                "Could not find/load map navigation data. Path-finding may be very slow!"));
    }

    /**
     * Builds a preset for the map "arena" with the given port, player paths, turn limit and server
     * timeout; every other field keeps the value a new MatchConfig gives it.
     */
    private static MatchConfig preset(int port, String path0, String path1, int turnLimit, int serverTimeout) {
        MatchConfig config = new MatchConfig();
        config.setMapName("arena");
        config.setPortNumber(port);
        config.setPlayerPaths(new String[] {path0, path1});
        config.setTurnLimit(turnLimit);
        config.setServerTimeout(serverTimeout);
        return config;
    }

    private static File savePreset(File dir, String name, MatchConfig config) throws IOException {
        // The folder is passed with a trailing slash; the returned File expects the preset to be
        // saved as name + ".json" inside it.
        new JSONConfigManager(dir.getPath() + "/").save(name, config);
        return new File(dir, name + ".json");
    }

    private static CtzCommunicationClient client(String uuid) {
        // 400 is in the position where JoinedMatch passes the maximum response time; the TypeToken
        // gives the generic game-state type used to read the server's messages.
        return new CtzCommunicationClient(new ClientSocketChannelProvider("localhost", PORT), uuid, 400,
                new JSONSerializer(), new TypeToken<GameState<CTZTileWorld, UnitCore[]>>() {}.getType());
    }

    private Program start(File dir, String mainClass, String... args) throws IOException {
        Program program = new Program(dir, mainClass, args);
        started.add(program);
        return program;
    }

    /**
     * A program run as its own JVM on this test's class path, in the given folder (the repo root for
     * null), its standard output and error gathered together as they come.
     */
    private static final class Program {
        /**
         * Class path entries are made absolute so that a child started in another folder, such as
         * clientRoot, still finds the classes.
         */
        private static final String CLASS_PATH = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));

        final Process process;
        /**
         * StringBuffer is synchronized; the reader thread appends to it while the test thread
         * searches it.
         */
        private final StringBuffer output = new StringBuffer();
        private final Thread reader;

        Program(File dir, String mainClass, String... args) throws IOException {
            List<String> command = new ArrayList<>(Arrays.asList(
                    System.getProperty("java.home") + "/bin/java", "-cp", CLASS_PATH, mainClass));
            command.addAll(Arrays.asList(args));
            // A null directory makes the child inherit this JVM's working folder, and standard
            // error is merged into standard output so both appear in one stream.
            process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
            reader = new Thread(() -> {
                try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                    char[] buffer = new char[4096];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        output.append(buffer, 0, n);
                    }
                } catch (IOException ignored) {
                    // The process was killed.
                }
            });
            // A daemon thread does not keep the test JVM alive if a child never closes its output.
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Polls every 20 ms for up to 20 s until the text appears in the output.
         */
        void awaitOutput(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (output.indexOf(text) < 0) {
                // Gives up early only once both the process and the reader are gone, because
                // output can still be arriving after the process has exited.
                if (System.currentTimeMillis() > end || !process.isAlive() && !reader.isAlive()) {
                    fail("No \"" + text + "\" in:\n" + output);
                }
                Thread.sleep(20);
            }
        }

        int exitCode() throws InterruptedException {
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                fail("Still running after 30 s:\n" + output);
            }
            // Joining the reader makes sure the whole output has been gathered before the exit
            // code is returned.
            reader.join(5000);
            return process.exitValue();
        }

        String output() {
            return output.toString();
        }
    }
}

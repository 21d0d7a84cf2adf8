/*
 * Checks that the panel settings persist in config/teldatix-client.json by running each scenario
 * in a new JVM. All launches share the same temp run directory, so the file written by one launch
 * is read by the next, and a broken file must fall back to the defaults.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G4: the panel settings, kept in config/ on this computer; each run is a fresh game process. */
class PanelSettingsTest {
    /**
     * Joins a player, lets one tick pass, opens the panel and clicks the settings entry in the nav
     * column.
     */
    private static final String OPEN = "join alice\ntick\nkey panel\nmouse 50 205\n";

    @TempDir
    Path run;

    private String launch(String actions) throws Exception {
        Path file = run.resolve("actions.txt");
        Files.writeString(file, actions);
        // Starts the same java binary and classpath as the test, with host.Launcher reading the
        // actions file, and merges stderr into the output.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Launcher", run.toString(), file.toString())
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a full pipe from blocking the child process.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        game.waitFor();
        return out;
    }

    @Test
    void themeMapAndReliefAreKeptAcrossRestarts() throws Exception {
        // Forest theme, 3D map off, relief from Normal to High.
        String first = launch(OPEN + "mouse 200 95\nmouse 200 158\nmouse 200 177\nscreen\n");
        // The colour of the top bar and the position of the "in use" marker show which theme is
        // chosen.
        assertTrue(first.contains("box 20,15-460,16 #ff5daa5d") && first.contains("text 413,92 in use"), first);
        assertTrue(first.contains("3D map: OFF") && first.contains("Relief: High"));

        String second = launch(OPEN + "screen\n");
        assertTrue(second.contains("box 20,15-460,16 #ff5daa5d") && second.contains("text 413,92 in use"), second);
        assertTrue(second.contains("3D map: OFF") && second.contains("Relief: High"));
        assertTrue(Files.readString(run.resolve("config/teldatix-client.json")).contains("\"Forest\""));

        // An unreadable settings file leaves the defaults in place.
        Files.writeString(run.resolve("config/teldatix-client.json"), "{not json");
        // The default theme's bar colour and marker come back, along with 3D on and Normal relief.
        String third = launch(OPEN + "screen\n");
        assertTrue(third.contains("box 20,15-460,16 #ff4fa3d1") && third.contains("text 413,77 in use"), third);
        assertTrue(third.contains("3D map: ON") && third.contains("Relief: Normal"));
    }
}

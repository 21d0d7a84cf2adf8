/*
 * Checks saved faction data, the config file and scoreboard team syncing by driving a Launcher
 * rooted in a fresh temporary directory with text commands. Each test builds state through
 * commands, stops or restarts the host, then reads FactionStore, CisConfig, the files under
 * world/data/teldatix or the server scoreboard. The config helper writes settings before a
 * Launcher is constructed, because the file is read when the host starts.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.config.CisConfig;
import com.teldatix.model.ChatChannel;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saved data, the config file and the scoreboard teams that follow factions. */
class StoreTest {
    /**
     * A new directory for each test, used as the server's run root, so no saved data or config
     * leaks between tests.
     */
    @TempDir
    Path run;

    /**
     * Creates the config directory first, because Files.writeString fails when the parent
     * directory does not exist.
     */
    private void config(String json) throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/teldatix.json"), json);
    }

    /**
     * Resolves a file in the saved-data directory; data("") returns the directory itself, which
     * the broken-file check lists.
     */
    private Path data(String file) {
        return run.resolve("world/data/teldatix").resolve(file);
    }

    @Test
    void stateSurvivesRestartAndAutosave() throws Exception {
        // One minute is 1200 server ticks at 20 ticks a second, so the tick 1200 step below is
        // what triggers the first autosave.
        config("{\"autoSaveMinutes\": 1}");
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("alice /f create reds Red Guard");
        host.act("alice /f join reds bob leader");
        host.act("bob /f chat faction");
        host.act("bob /f invite alice");
        host.act("alice goto 8 64 8");
        // Block 8, 64, 8 lies in chunk 0, 0 (8 >> 4 = 0), the chunk the reloaded claim is looked
        // up at.
        host.act("alice /teldatix claim safezone");
        // Nothing is written before the autosave interval has passed.
        assertFalse(Files.exists(data("factions.json")));
        host.act("tick 1200");
        assertTrue(Files.readString(data("factions.json")).contains("\"displayName\": \"Red Guard\""));

        // After the restart each piece of state is checked again: display name, membership, the
        // pending invite, bob's chat channel and the safezone claim, and the last line shows chat
        // still goes to the faction channel.
        host.act("restart");
        FactionStore store = FactionStore.get();
        Faction reds = store.faction("reds");
        assertEquals("Red Guard", reds.displayName());
        assertEquals(reds, store.factionOf(host.player("bob").getUUID()));
        assertTrue(reds.hasValidInvite(host.player("alice").getUUID()));
        assertEquals(ChatChannel.FACTION, store.profile(host.player("bob")).chatChannel());
        assertEquals(Claim.Type.SAFEZONE, store.claimAt("minecraft:overworld", 0, 0).type());
        assertTrue(host.act("bob say still ours").contains("[bob] [Faction] bob: still ours"));
    }

    @Test
    void unreadableFileIsSetAside() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join bob");
        host.act("console /f create reds");
        host.act("console /f join reds bob");
        host.act("stop");
        // Corrupts the saved factions file while the host is stopped, so the next start has to
        // deal with unparseable JSON.
        Files.writeString(data("factions.json"), "{ not json");
        host = new Launcher(run);
        assertTrue(FactionStore.get().factions().isEmpty());
        // Bob's profile is still found without bob joining again, so profiles survive even though
        // factions.json could not be read.
        assertEquals("bob", FactionStore.get().profileByName("bob").orElseThrow().name());
        // Exactly one copy of the unreadable file is set aside under a name starting with
        // factions.json.broken.
        try (Stream<Path> files = Files.list(data(""))) {
            assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith("factions.json.broken.")).count());
        }
        host.act("stop");
        // Stopping with no factions writes an empty JSON object.
        assertEquals("{}", Files.readString(data("factions.json")));
    }

    @Test
    void configIsWrittenClampedAndReadOnStart() throws Exception {
        Launcher host = new Launcher(run);
        // The first start writes a config file with default values.
        assertTrue(Files.readString(run.resolve("config/teldatix.json")).contains("\"opOnlyFactionCreation\": true"));
        host.act("stop");
        // Every value here is out of range or null: 100 is clamped to 64, -4 to 0, 0 to 1, and the
        // null currency symbol falls back to "$", as money(5) giving "$5" shows.
        config("{\"maxFactionIdLength\": 100, \"maxClaimRadius\": -4, \"autoSaveMinutes\": 0,"
                + " \"opOnlyFactionCreation\": false, \"currencySymbol\": null}");
        host = new Launcher(run);
        CisConfig cfg = CisConfig.get();
        assertEquals(List.of(64, 0, 1), List.of(cfg.maxFactionIdLength, cfg.maxClaimRadius, cfg.autoSaveMinutes));
        assertEquals("$5", cfg.money(5));
        // The clamped values are written back, and keys missing from the file are filled in with
        // defaults such as payrollIntervalMinutes 20.
        String saved = Files.readString(run.resolve("config/teldatix.json"));
        assertTrue(saved.contains("\"maxFactionIdLength\": 64") && saved.contains("\"payrollIntervalMinutes\": 20"));
        host.act("join bob");
        // With opOnlyFactionCreation false, bob can create a faction without being op.
        assertTrue(host.act("bob /f create bobs").contains("Created faction bobs"));
    }

    @Test
    void teamsFollowFactions() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("join carol");
        host.act("alice /f create reds Red Guard");
        host.act("alice /f join reds bob leader");
        host.act("alice /f join reds carol");
        host.act("bob /f tag rg");
        host.act("bob /f color red");
        host.act("alice /f modify reds displayname Red Army");
        // Carol leaves, so only bob should remain on the team; alice was never added to reds.
        host.act("alice /f leave carol");
        // The first round checks the live team and the second checks it after a restart, so the
        // team must come back with the same name, colour, prefix and members.
        for (int round = 0; round < 2; round++) {
            // Teams are named cf_ followed by the faction id.
            PlayerTeam team = host.server().getScoreboard().getPlayerTeam("cf_reds");
            assertEquals("Red Army", team.getDisplayName().getString());
            assertEquals(ChatFormatting.RED, team.getColor());
            // The tag rg shows in upper case inside brackets, followed by a space.
            assertEquals("[RG] ", team.getPlayerPrefix().getString());
            assertEquals(List.of("bob"), List.copyOf(team.getPlayers()));
            host.act("restart");
        }
        host.act("alice /f disband reds");
        Scoreboard board = host.server().getScoreboard();
        // Disbanding removes the team and takes bob off it.
        assertNull(board.getPlayerTeam("cf_reds"));
        assertNull(board.getPlayersTeam("bob"));
        host.act("stop");

        // With team syncing turned off, creating a faction adds no team at all.
        config("{\"syncScoreboardTeams\": false}");
        host = new Launcher(run);
        host.act("console /f create blues");
        assertTrue(host.server().getScoreboard().getPlayerTeams().isEmpty());
    }
}

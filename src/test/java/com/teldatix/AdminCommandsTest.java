/*
 * Runs a Launcher-hosted server through scripted player and console actions and checks both the
 * text each action returns and the claims left in FactionStore. Each test builds a fresh host in
 * its own temporary directory, so stored data never carries from one test to the next. The tests
 * cover the operator-only /teldatix tree: replacing claims on a chunk, refusing non-operators and
 * the console, and turning bypass on and off.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Claim;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operators' /teldatix: bypass of claim protection, and claiming land of each type. */
class AdminCommandsTest {
    @TempDir
    Path run;

    @Test
    void bypassAndServerLand() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        // Block 8, 8 lies in chunk 0, 0, because a chunk coordinate is the block coordinate
        // shifted right by 4 (8 >> 4 = 0).
        host.act("alice goto 8 64 8");
        assertTrue(host.act("alice /teldatix claim safezone").contains("Chunk 0, 0 is now Safezone."));
        assertEquals(Claim.Type.SAFEZONE, FactionStore.get().claimAt("minecraft:overworld", 0, 0).type());
        // Claiming an already claimed chunk replaces the Safezone claim with a Warzone claim
        // instead of failing.
        assertTrue(host.act("alice /teldatix claim warzone").contains("Chunk 0, 0 is now Warzone."));
        assertEquals(Claim.Type.WARZONE, FactionStore.get().claimAt("minecraft:overworld", 0, 0).type());
        assertTrue(host.act("alice /teldatix claim moon").contains("Unknown claim type."));
        // Chunk 1, 0 was never claimed, so claimAt gives null there.
        assertNull(FactionStore.get().claimAt("minecraft:overworld", 1, 0));
        // bob is not an operator, so the requires check hides the whole tree and the dispatcher
        // answers as it does for an unknown command.
        assertTrue(host.act("bob /teldatix claim safezone").contains("Unknown or incomplete command"));
        // The console has no player, so CommandUtil.player refuses it before the bypass flag can
        // change.
        assertTrue(host.act("console /teldatix bypass").contains("Only players can do that."));

        // The Warzone claim stops even an operator from placing blocks while bypass is off.
        assertTrue(host.act("alice place 8 64 8").contains("cancelled: EntityPlaceEvent"));
        assertTrue(host.act("alice /teldatix bypass").contains("Bypass on."));
        assertFalse(host.act("alice place 8 64 8").contains("cancelled"));
        // Bypass belongs to one player's profile, so bob is still stopped.
        assertTrue(host.act("bob break 8 64 8").contains("cancelled: BreakEvent"));
        assertTrue(host.act("alice /teldatix bypass").contains("Bypass off."));
        // A second toggle turns protection back on for alice.
        assertTrue(host.act("alice break 8 64 8").contains("cancelled: BreakEvent"));
        assertTrue(host.act("bob /teldatix bypass").contains("Unknown or incomplete command"));
    }

    @Test
    void personalAndFactionLand() throws Exception {
        Launcher host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("alice goto 8 64 8");
        // The personal claim is tied to alice's UUID, so bob cannot break blocks there but alice
        // can.
        assertTrue(host.act("alice /teldatix claim personal").contains("Chunk 0, 0 is now Personal."));
        assertTrue(host.act("bob break 8 63 8").contains("cancelled: BreakEvent"));
        assertFalse(host.act("alice break 8 63 8").contains("cancelled"));
        // bob stands in chunk 1, 0 (24 >> 4 = 1), next to the claimed chunk, when his /f map row
        // is compared.
        host.act("bob goto 24 64 8");
        assertTrue(host.act("bob /f map").contains("[bob] -----------P+------------"));

        // A faction claim needs CommandUtil.ownFaction, which throws before putClaim runs, so the
        // personal claim stays.
        assertTrue(host.act("alice /teldatix claim faction").contains("You are not in a faction."));
        assertEquals(Claim.Type.PERSONAL, FactionStore.get().claimAt("minecraft:overworld", 0, 0).type());
        host.act("alice /f create reds Red Guard");
        host.act("alice /f join reds alice leader");
        assertTrue(host.act("alice /teldatix claim faction").contains("Chunk 0, 0 is now Faction."));
        // /f here names the territory by the faction's display name, Red Guard, not by its id,
        // reds.
        assertTrue(host.act("alice /f here").contains("[alice]  Territory: Red Guard"));
    }
}

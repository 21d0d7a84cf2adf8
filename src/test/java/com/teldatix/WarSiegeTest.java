/*
 * Checks sieges started with /f war attack: which chunks can be attacked, how progress moves each
 * server tick with the players standing in the siege chunk, and what happens when a siege is won,
 * lost or hits a capital. Tests set up claims with goto and /f claim, then read running sieges
 * from WarManager and owners and scores from FactionStore. Tick counts are picked so the progress,
 * the percentage shown and the capture point can be worked out exactly.
 */
package com.teldatix;

import static com.teldatix.WarDeclareTest.act;
import static com.teldatix.WarDeclareTest.faction;
import static com.teldatix.WarDeclareTest.twoFactions;
import static com.teldatix.WarDeclareTest.war;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Relation;
import com.teldatix.store.FactionStore;
import com.teldatix.war.War;
import com.teldatix.war.WarManager;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W4: a siege launched with /f war attack is decided by server ticks; the chunk changes hands. */
class WarSiegeTest {
    private static final String OVERWORLD = "minecraft:overworld";

    @TempDir
    Path run;

    /**
     * Reads the owning faction id of an overworld chunk.
     */
    private static String owner(int chunkX, int chunkZ) {
        return FactionStore.get().claimAt(OVERWORLD, chunkX, chunkZ).factionId();
    }

    @Test
    void heldSiegeTakesTheChunk() throws Exception {
        Launcher host = twoFactions(run);
        // Blue Band holds chunks 4..6 x -1..1; 5,0 is inside. Carol leaves her land.
        act(host, "alice /f claim", "carol goto 80 64 8", "carol /f claim 1", "carol goto 8 64 300");
        // Attacks need the war to be active first.
        assertTrue(host.act("alice /f war attack 5 0").contains("You are not at war with Blue Band"));
        act(host, "alice /f war justify blues", "alice /f war declare blues");
        // The refusals come in turn: own chunk, unclaimed chunk 2, 0, alice too far away at the
        // spawn chunk, and 5, 0, which is surrounded by other blues chunks.
        assertTrue(host.act("alice /f war attack 0 0").contains("That chunk is already yours"));
        assertTrue(host.act("alice /f war attack 2 0").contains("That chunk is not faction territory"));
        assertTrue(host.act("alice /f war attack 6 0").contains("You have to be at the chunk you are attacking"));
        host.act("alice goto 88 64 8");
        assertTrue(host.act("alice /f war attack 5 0").contains("Only border chunks can be attacked"));
        // Block 104 puts bob in chunk 6, 0, but a recruit cannot lead.
        host.act("bob goto 104 64 8");
        assertTrue(host.act("bob /f war attack").contains("Your rank cannot lead an attack"));

        // From chunk 5, 0 alice is next to 6, 0, which is close enough to launch.
        String out = host.act("alice /f war attack 6 0");
        assertTrue(out.contains("[alice] [CIS] Attack launched. Stand your ground in the chunk."), out);
        // Holding for 60 seconds means 1,200 ticks of progress.
        assertTrue(out.contains("[bob] [CIS] Attack launched on 6, 0. Hold the chunk for 60s."), out);
        assertTrue(out.contains("[dave] Chunk under attack: 6, 0 by Red Guard"), out);
        assertTrue(host.act("alice /f war attack 6 0").contains("That chunk is already under attack"));
        // The Team tier allows one attack at once.
        assertTrue(host.act("alice /f war attack 6 1").contains("Tier Team can only run 1 attack(s) at once"));

        // Alice stands next to the chunk: only the siege chunk itself counts, bob is in it.
        host.act("tick 400");
        // One attacker in the chunk adds 1 a tick, so 400 ticks give 400 of 1,200, shown as 33%
        // with 7 of 20 bars filled.
        assertEquals(400, WarManager.siegeAt(OVERWORLD, 6, 0).progressTicks());
        assertTrue(host.act("alice /f war").contains("[|||||||.............] 33% at 6, 0"));
        // 800 more ticks reach 1,200 and the chunk is captured; the 75% notice goes out on the
        // way, at 900.
        out = host.act("tick 800");
        assertTrue(out.contains("[carol] [|||||||||||||||.....] 75% 6, 0"), out);
        assertTrue(out.contains("[bob] [CIS] Captured 6, 0."), out);
        assertTrue(out.contains("[dave] [CIS] You lost 6, 0 to Red Guard."), out);
        assertNull(WarManager.siegeAt(OVERWORLD, 6, 0));
        assertEquals("reds", owner(6, 0));
        War war = war("reds>blues");
        // A capture is worth 2 to the attacker's score and 5 war points.
        assertEquals(2, war.attackerScore());
        assertEquals(1, war.chunksCaptured());
        assertEquals(War.State.ACTIVE, war.state());
        assertEquals(5, faction("reds").warPoints());
        assertTrue(host.act("alice /f war").contains("Attacks running: 0 / 1"));

        // A siege Red Guard defends leaves its own attack free.
        act(host, "carol goto 120 64 24", "carol /f war attack 6 0");
        assertTrue(host.act("alice /f war attack 6 1").contains("[alice] [CIS] Attack launched."));
        assertTrue(host.act("alice /f war").contains("Attacks running: 1 / 1"));
    }

    @Test
    void defendersStallTheCapitalSiegeAndItsFallEndsTheWar() throws Exception {
        Launcher host = twoFactions(run);
        // Both factions reach colony tier, each sets a capital, and blues gets $1,000 to pay from;
        // blues' capital is 5, 0, where alice and bob then stand.
        act(host, "alice /f modify reds tier colony", "alice /f modify blues tier colony",
                "alice /f modify blues treasury 1000", "alice /f claim", "alice /f capital set",
                "carol goto 80 64 8", "carol /f claim 1", "carol /f capital set",
                "alice /f war justify blues", "alice /f war declare blues", "alice goto 88 64 8", "bob goto 88 64 8");
        // The capital is open although it is an inner chunk.
        assertTrue(host.act("alice /f war attack").contains("[dave] THE CAPITAL IS UNDER ATTACK: 5, 0 by Red Guard"));

        // Carol stands in it: contested, nothing moves.
        assertTrue(host.act("tick 200").contains("[alice] [....................] 0% 5, 0 contested"));
        // An attacker and a defender both in the chunk mark the siege contested, and progress
        // stays at 0.
        assertTrue(WarManager.siegeAt(OVERWORLD, 5, 0).contested());
        assertEquals(0, WarManager.siegeAt(OVERWORLD, 5, 0).progressTicks());

        // Two attackers alone gain 40 a second.
        host.act("carol goto 8 64 300");
        host.act("tick 200");
        assertFalse(WarManager.siegeAt(OVERWORLD, 5, 0).contested());
        // With two attackers alone progress goes up 2 a tick, so 200 ticks give 400.
        assertEquals(400, WarManager.siegeAt(OVERWORLD, 5, 0).progressTicks());

        String out = host.act("tick 2000");
        // Taking the capital ends the whole war.
        assertTrue(out.contains("[carol] The war between Red Guard and Blue Band is over: Red Guard took the capital"), out);
        assertTrue(out.contains("[alice] [CIS] Victory."), out);
        assertEquals(War.State.ENDED, war("reds>blues").state());
        // A capital is worth 10 to the attacker's score.
        assertEquals(10, war("reds>blues").attackerScore());
        assertEquals("reds", owner(5, 0));
        assertFalse(faction("blues").hasCapital());
        assertEquals(500, faction("blues").treasury());
        // Blues pays half its $1,000 treasury: it is left with 500 and reds goes from 4,000 to
        // 4,500.
        assertEquals(4500, faction("reds").treasury());
        assertEquals(Relation.TRUCE, faction("blues").relationTo("reds"));
        assertTrue(WarManager.siegesOf("reds").isEmpty());
    }

    @Test
    void emptySiegeCollapsesAfterTenSecondsAndAFullAttackerRazes() throws Exception {
        Launcher host = twoFactions(run);
        // Red Guard holds 9 of its 9 chunks.
        act(host, "alice /f claim 1", "carol goto 80 64 8", "carol /f claim", "carol goto 8 64 300",
                "alice /f war justify blues", "alice /f war declare blues", "alice goto 88 64 8",
                "alice /f war attack", "tick 100", "alice goto 8 64 8");
        host.act("tick 40");
        // 100 ticks with alice inside gave 100; with the chunk empty it falls by 1 a tick, so 40
        // ticks later it is 60.
        assertEquals(60, WarManager.siegeAt(OVERWORLD, 5, 0).progressTicks());
        // Drained to nothing, but a siege stands for its first ten seconds.
        host.act("tick 100");
        assertNotNull(WarManager.siegeAt(OVERWORLD, 5, 0));
        // The ten-second grace is wall-clock time, so the test waits just over it before the next
        // ticks.
        Thread.sleep(10_100);
        String out = host.act("tick 20");
        assertTrue(out.contains("[carol] [CIS] The attack on 5, 0 was repelled."), out);
        assertTrue(out.contains("[alice] [CIS] Your attack on 5, 0 collapsed."), out);
        assertNull(WarManager.siegeAt(OVERWORLD, 5, 0));
        // A repelled siege gives the defender a point.
        assertEquals(1, war("reds>blues").defenderScore());

        act(host, "alice goto 88 64 8", "alice /f war attack");
        // The same siege held again razes the chunk instead of capturing it, so the claim is
        // removed and reds' claim count stays 9.
        assertTrue(host.act("tick 1200").contains("[alice] [CIS] Razed 5, 0."));
        assertNull(FactionStore.get().claimAt(OVERWORLD, 5, 0));
        assertEquals(9, FactionStore.get().claimCount("reds"));
        // Razing scores 2, the same as a capture.
        assertEquals(2, war("reds>blues").attackerScore());
    }
}

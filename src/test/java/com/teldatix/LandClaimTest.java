/*
 * Covers claiming, releasing, autoclaim, conquest, the chat map and chunk info through a small Kit
 * built around the scripted Launcher. Kit rewrites every '@' in commands, expected text, faction
 * ids and player names to the test's prefix. It keeps the last output for sent and maps claim
 * owners back to '@' form for comparison. Tests act as players and advance ticks for
 * movement-driven autoclaim. They check ownership through FactionStore.claimAt on overworld chunk
 * coordinates, where block x or z divided by 16 and rounded down gives the chunk.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.Relation;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L1 claim, L2 unclaim, L3 autoclaim, L4 conquer, L5 map and here. */
class LandClaimTest {
    @TempDir
    Path run;

    /**
     * Red Guard (@lead leader, @rec recruit) and Blue Order (@blue leader), all at 0, 0, and @op, an
     * operator in no faction. '@' stands for the test's own prefix: the movement tracker, warp
     * cooldowns and relation offers keep their state for the whole JVM, as on a game client whose
     * integrated server starts several worlds.
     */
    static final class Kit {
        final Launcher host;
        /**
         * Per-test prefix that replaces '@'; each test passes a different one, such as lc, lr or
         * lu.
         */
        final String p;
        /**
         * Output of the most recent act call, read by sent and by the assertion messages.
         */
        String out = "";

        Kit(Path run, String p) throws Exception {
            this.p = p;
            host = new Launcher(run);
            // The setup lines go through act so that their '@' names are prefixed too.
            act("join @op op", "join @lead", "join @rec", "join @blue",
                    "@op /f create @reds Red Guard", "@op /f join @reds @lead leader",
                    "@op /f join @reds @rec recruit", "@op /f create @blues Blue Order",
                    "@op /f join @blues @blue leader");
        }

        /** Runs the lines; returns, and keeps, what the last one sent. */
        String act(String... lines) {
            for (String line : lines) {
                // Every line overwrites out, so only the last line's output survives.
                out = host.act(line.replace("@", p));
            }
            return out;
        }

        /** Whether the last action sent this text. */
        boolean sent(String text) {
            return out.contains(text.replace("@", p));
        }

        Faction faction(String id) {
            return FactionStore.get().faction(id.replace("@", p));
        }

        ServerPlayer player(String name) {
            return host.player(name.replace("@", p));
        }

        String owner(int x, int z) {
            Claim claim = FactionStore.get().claimAt("minecraft:overworld", x, z);
            // Putting '@' back in place of the prefix lets tests compare against '@reds'; an
            // unclaimed chunk yields null.
            return claim == null ? null : claim.factionId().replace(p, "@");
        }
    }

    @Test
    void claimAroundAndAtAChunk() throws Exception {
        Kit k = new Kit(run, "lc");
        // The first claim takes the chunk underfoot, 0, 0, using 1 of Team's 9.
        k.act("@lead /f claim");
        assertTrue(k.sent("[@lead] [CIS] Claimed 1 chunk(s). 1 / 9 used."), k.out);
        k.act("@lead /f claimat -1 0");
        assertTrue(k.sent("[@lead] [CIS] Claimed -1, 0."), k.out);
        k.act("@lead /f claim 1");
        // Radius 1 is the 3 × 3 square around 0, 0; two of its nine chunks are already owned, so 7
        // are new and the limit of 9 is reached.
        assertTrue(k.sent("Claimed 7 chunk(s). 9 / 9 used."), k.out);
        assertEquals(9, FactionStore.get().claimCount(k.p + "reds"));
        assertEquals("@reds", k.owner(1, 1));
        // claimedBy records which member claimed the chunk.
        assertEquals(k.p + "lead", FactionStore.get().claimAt("minecraft:overworld", -1, 0).claimedBy());
        k.act("@lead /f claimat 2 0");
        assertTrue(k.sent("Your faction has claimed all the land its tier allows"), k.out);
        k.act("@lead /f claim");
        // 0, 0 is already reds' land, so nothing is left to claim there.
        assertTrue(k.sent("Nothing to claim here."), k.out);
        assertNull(k.owner(2, 0));
        // Block 100, 100 is chunk 6, 6, while chunk 8, 6 is two chunks away and touches none of
        // blues' land.
        k.act("@blue goto 100 64 100", "@blue /f claim");
        assertTrue(k.act("@blue /f claimat 8 6").contains("New claims have to touch land you already own"), k.out);
        assertEquals("@blues", k.owner(6, 6));
        assertNull(k.owner(8, 6));
    }

    @Test
    void claimRefusals() throws Exception {
        // The config file is written before the Kit starts its Launcher, so the $100 claim cost
        // applies from the first claim.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/teldatix.json"), "{\"claimCost\": 100}");
        Kit k = new Kit(run, "lr");
        assertTrue(k.act("@rec /f claim").contains("Your rank may not do that"), k.out);
        assertTrue(k.act("@op /f claim").contains("You are not in a faction"), k.out);
        // A radius of 4 is over the limit of 3, and chunk 13, 0 lies beyond the reach of claimat.
        assertTrue(k.act("@lead /f claim 4").contains("The largest radius allowed here is 3."), k.out);
        assertTrue(k.act("@lead /f claimat 13 0").contains("That chunk is too far away."), k.out);
        // The treasury starts at $0, below one claim's $100.
        assertTrue(k.act("@lead /f claim").contains("The treasury cannot cover the claim cost"), k.out);
        k.act("@op /f modify @reds treasury 250", "@lead /f claim 1");
        // $250 covers two claims at $100 each, so 2 chunks are taken, the rest of the square is
        // skipped and $50 is left.
        assertTrue(k.sent("Claimed 2 chunk(s). 2 / 9 used."), k.out);
        assertTrue(k.sent("Some chunks were skipped: "), k.out);
        assertEquals(50, k.faction("@reds").treasury());
        // The refusal shows that -1, 0 was one of the two chunks bought.
        assertTrue(k.act("@blue /f claimat -1 0").contains("This chunk belongs to somebody else"), k.out);
        // The End refuses claims, and the count stays at the 2 chunks bought in the overworld.
        assertTrue(k.act("@lead goto 0 64 0 minecraft:the_end", "@lead /f claim")
                .contains("Claiming is disabled in this dimension"), k.out);
        assertEquals(2, FactionStore.get().claimCount(k.p + "reds"));
    }

    @Test
    void unclaimOneAtAndAll() throws Exception {
        Kit k = new Kit(run, "lu");
        // Block 40, 8 is chunk 2, 0, just outside reds' 3 × 3 square, and it becomes server
        // warzone land.
        k.act("@lead /f claim 1", "@op goto 40 64 8", "@op /teldatix claim warzone");
        assertTrue(k.act("@rec /f unclaim").contains("Your rank may not do that"), k.out);
        assertTrue(k.act("@blue /f unclaimat 1 0").contains("This chunk belongs to somebody else"), k.out);
        // Each refusal names the owner kind: another faction, server land or no owner.
        assertTrue(k.act("@lead /f unclaimat 2 0").contains("This chunk is server land"), k.out);
        assertTrue(k.act("@lead /f unclaimat 5 5").contains("This chunk is unclaimed"), k.out);
        assertTrue(k.act("@rec /f unclaimall").contains("You do not have permission to do that."), k.out);
        // None of the refusals released anything.
        assertEquals(9, FactionStore.get().claimCount(k.p + "reds"));

        k.act("@lead /f unclaim");
        assertTrue(k.sent("[@lead] [CIS] Chunk released."), k.out);
        assertNull(k.owner(0, 0));
        assertTrue(k.act("@lead /f unclaimat 1 1").contains("Released 1, 1."), k.out);
        assertNull(k.owner(1, 1));
        k.act("@lead /f unclaimall");
        // After 0, 0 and 1, 1 are gone, 7 of the 9 remain for unclaimall; the notice reaches reds'
        // members but not @blue.
        assertTrue(k.sent("[@lead] [CIS] Released 7 chunk(s)."), k.out);
        assertTrue(k.sent("[@rec] [CIS] All faction land was released by @lead."), k.out);
        assertFalse(k.sent("[@blue]"), k.out);
        assertEquals(0, FactionStore.get().claimCount(k.p + "reds"));
        // unclaimall leaves the warzone chunk untouched.
        assertEquals(Claim.Type.WARZONE, FactionStore.get().claimAt("minecraft:overworld", 2, 0).type());
    }

    @Test
    void autoclaimWhileWalking() throws Exception {
        Kit k = new Kit(run, "la");
        assertTrue(k.act("@rec /f auto").contains("You do not have permission to do that."), k.out);
        assertTrue(k.act("@lead /f auto").contains("Autoclaim on. Walk around to claim land."), k.out);
        // Autoclaim acts on movement during ticks: block 20, 4 is chunk 1, 0, claimed as the
        // faction's first chunk.
        k.act("@lead goto 20 64 4", "tick 5");
        assertTrue(k.sent("[@lead bar] Claimed 1, 0"), k.out);
        assertTrue(k.sent("[@lead bar] Entering Red Guard territory"), k.out);
        // Block 36 is chunk 2, which touches 1, 0.
        k.act("@lead goto 36 64 4", "tick 5");
        assertTrue(k.sent("[@lead bar] Claimed 2, 0"), k.out);
        assertEquals("@reds", k.owner(2, 0));
        // Chunk 2, 2 touches neither 1, 0 nor 2, 0, so the claim fails and autoclaim switches
        // itself off.
        k.act("@lead goto 40 64 40", "tick 5");
        assertTrue(k.sent("[@lead] [CIS] Autoclaim stopped: New claims have to touch land you already own"), k.out);
        assertFalse(FactionStore.get().profile(k.player("@lead")).autoClaim());
        assertNull(k.owner(2, 2));
        // The first toggle turns autoclaim back on and the second turns it off, so the walk into
        // 1, 1 claims nothing.
        k.act("@lead /f auto");
        assertTrue(k.act("@lead /f auto").contains("Autoclaim off."), k.out);
        k.act("@lead goto 20 64 20", "tick 5");
        assertNull(k.owner(1, 1));
    }

    @Test
    void conquerABorderChunkAtWar() throws Exception {
        Kit k = new Kit(run, "lq");
        // Blues' radius-1 claim covers chunks -1 to 1 around 0, 0, and block 20, 4 is its border
        // chunk 1, 0.
        k.act("@blue /f claim 1", "@lead goto 20 64 4");
        assertTrue(k.act("@lead /f conquer").contains("You can only conquer land from a faction you are at war with"));
        k.act("@lead /f relation war @blues");
        assertEquals(Relation.WAR, k.faction("@blues").relationTo(k.p + "reds"));
        assertTrue(k.act("@lead /f conquer").contains("Your faction does not have enough war points"), k.out);
        assertTrue(k.act("@rec goto 20 64 4", "@rec /f conquer").contains("Your rank may not do that"), k.out);
        // Block 8, 8 is chunk 0, 0, the centre of blues' square, with owned land on every side.
        k.act("@op /f modify @reds warpoints 30", "@lead goto 8 64 8");
        assertTrue(k.act("@lead /f conquer").contains("Only border chunks can be conquered"), k.out);
        k.act("@lead goto 20 64 4", "@lead /f conquer");
        assertTrue(k.sent("[@lead] [CIS] Chunk conquered for Red Guard."), k.out);
        assertTrue(k.sent("[@rec] [CIS] @lead conquered a chunk at 1, 0"), k.out);
        assertTrue(k.sent("[@blue] [CIS] You lost the chunk at 1, 0 to Red Guard."), k.out);
        assertEquals("@reds", k.owner(1, 0));
        // The conquest cost 25 war points (30 - 25 = 5), and blues drop from 9 chunks to 8.
        assertEquals(5, k.faction("@reds").warPoints());
        assertEquals(8, FactionStore.get().claimCount(k.p + "blues"));
        assertTrue(k.act("@lead /f conquer").contains("Your faction already owns this chunk"), k.out);
        // Chunk 1, 1 is another border chunk, but blues' peaceful flag protects it even with the
        // war points restored.
        k.act("@blue /f flag peaceful true", "@op /f modify @reds warpoints 30", "@lead goto 20 64 20");
        assertTrue(k.act("@lead /f conquer").contains("That territory is protected as peaceful"), k.out);
        assertEquals("@blues", k.owner(1, 1));
    }

    @Test
    void chatMapAndChunkInfo() throws Exception {
        Kit k = new Kit(run, "lm");
        k.act("@lead /f claim", "@lead /f claimat -1 0", "@blue goto 20 64 4", "@blue /f claim");
        k.act("@lead /f map");
        assertTrue(k.sent("Territory around 0, 0"), k.out);
        // The map row is 25 chunks wide with 0, 0 in the middle: R marks reds' -1, 0, + marks the
        // player's own chunk in place of reds' letter, and B marks blues' 1, 0.
        assertTrue(k.sent("[@lead] -----------R+B-----------\n"), k.out);
        assertTrue(k.sent("[@lead] -------------------------\n"), k.out);
        assertTrue(k.sent(" + you   - wilderness   letters are faction tags"), k.out);
        k.act("@lead /f here");
        assertTrue(k.sent("Chunk 0, 0"), k.out);
        assertTrue(k.sent(" Territory: Red Guard"), k.out);
        assertTrue(k.sent(" Type: Faction"), k.out);
        assertTrue(k.sent(" by @lead\n"), k.out);
        assertTrue(k.sent(" Border control: off") && k.sent(" PvP: off"), k.out);
        // Block 200, 200 lies in unclaimed wilderness.
        k.act("@lead goto 200 64 200", "@lead /f here");
        assertTrue(k.sent(" Territory: Wilderness") && k.sent("Unclaimed. Anyone may build here."), k.out);
        // The console has no position, so map is refused.
        assertTrue(k.act("console /f map").contains("[console] [CIS] Only players can do that."), k.out);
    }
}

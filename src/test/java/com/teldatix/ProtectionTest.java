/*
 * Tests claim protection end to end through the Kit driver. It covers block breaking and placing,
 * right clicks on blocks and containers, attacks on entities, PvP, explosions, hostile spawns,
 * death and kill counts, and the login greeting. A blocked action shows a line on the actor's
 * action bar and a "cancelled:" line naming the event. The lead's claim covers chunk 0, 0 (blocks
 * 0 to 15), so x 20 and x 100 lie outside it, and ops claim a safezone at 40, 40 where one is
 * needed.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.LandClaimTest.Kit;
import com.teldatix.model.PlayerProfile;
import com.teldatix.store.FactionStore;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P1 to P8: what claims let players and the world do, deaths and kills, login and logout. */
class ProtectionTest {
    @TempDir
    Path run;

    /**
     * True when the overworld block at x, y, z is anything other than air.
     */
    static boolean solid(Kit k, int x, int y, int z) {
        return !k.host.server().overworld().getBlockState(new BlockPos(x, y, z)).isAir();
    }

    @Test
    void breakAndPlaceInClaims() throws Exception {
        Kit k = new Kit(run, "pb");
        k.act("@lead /f claim");
        // Both outsiders and the faction's own recruit are stopped, and only the leader can dig
        // here.
        k.act("@blue break 1 63 1");
        assertTrue(k.sent("[@blue bar] You cannot break blocks in Red Guard") && k.sent("cancelled: BreakEvent"));
        assertTrue(solid(k, 1, 63, 1));
        k.act("@rec place 1 64 1");
        assertTrue(k.sent("[@rec bar] You cannot build in Red Guard") && k.sent("cancelled: EntityPlaceEvent"));
        assertFalse(solid(k, 1, 64, 1));
        assertFalse(k.act("@lead break 1 63 1").contains("cancelled"), k.out);
        assertFalse(solid(k, 1, 63, 1));
        // x 20 lies in chunk 1, outside the claim.
        assertFalse(k.act("@blue break 20 63 1").contains("cancelled"), k.out);

        // bypass toggles: the first call lets the op place, and the second turns it off again so
        // the break is cancelled.
        k.act("@op /teldatix bypass", "@op place 2 64 2");
        assertTrue(solid(k, 2, 64, 2));
        k.act("@op /teldatix bypass", "@op break 2 64 2");
        assertTrue(k.sent("cancelled: BreakEvent"), k.out);
        // public_build opens building in the claim to outsiders.
        k.act("@lead /f flag public_build true", "@blue place 3 64 3");
        assertTrue(solid(k, 3, 64, 3));
        // A safezone blocks building even for a faction leader.
        k.act("@op goto 40 64 40", "@op /teldatix claim safezone", "@lead place 40 64 40");
        assertTrue(k.sent("[@lead bar] You cannot build in Safezone"), k.out);
    }

    @Test
    void rightClickContainersAndBlocks() throws Exception {
        Kit k = new Kit(run, "pu");
        k.act("@lead /f claim", "@lead place 1 64 1 minecraft:chest", "@lead place 2 64 1 minecraft:lever");
        // Neither outsiders nor recruits may open the chest, while the leader sees its 27 slots.
        assertTrue(k.act("@blue use 1 64 1").contains("[" + k.p + "blue bar] You cannot open containers in Red Guard"));
        assertTrue(k.act("@rec use 1 64 1").contains("cancelled: RightClickBlock"), k.out);
        assertTrue(k.act("@lead use 1 64 1").contains("opened 27 slots"), k.out);
        // Outsiders may use the lever while public_interact is on, which is its default.
        assertFalse(k.act("@blue use 2 64 1").contains("cancelled"), k.out);
        k.act("@lead /f flag public_interact false", "@blue use 2 64 1");
        assertTrue(k.sent("[@blue bar] You cannot use blocks in Red Guard"), k.out);
        // Once both sides have offered, the alliance lets Blue members open Red containers.
        k.act("@lead /f relation ally @blues", "@blue /f relation ally @reds");
        assertTrue(k.act("@blue use 1 64 1").contains("opened 27 slots"), k.out);
        k.act("@blue place 5 64 5 minecraft:chest");
        // public_containers lets even the factionless op open the chest placed at 5 64 5.
        assertTrue(k.act("@lead /f flag public_containers true", "@op use 5 64 5").contains("opened 27 slots"));
    }

    @Test
    void entitiesInClaims() throws Exception {
        Kit k = new Kit(run, "pe");
        // Spawned entities are named by type plus a counter in spawn order: cow1, armor_stand2,
        // zombie3, item_frame4.
        k.act("@lead /f claim", "spawn minecraft:cow 5 64 5", "spawn minecraft:armor_stand 6 64 6",
                "spawn minecraft:zombie 7 64 7", "spawn minecraft:item_frame 8 64 8");
        assertTrue(k.act("@blue attack armor_stand2").contains("[" + k.p + "blue bar] You cannot break things in Red Guard"));
        assertTrue(k.act("@rec attack item_frame4").contains("cancelled: AttackEntityEvent"), k.out);
        // Outsiders may hurt hostile mobs, and may hurt animals too while public_interact is on.
        assertTrue(k.act("@blue attack zombie3").contains("hurt minecraft:zombie"), k.out);
        assertTrue(k.act("@blue attack cow1").contains("hurt minecraft:cow"), k.out);
        assertFalse(k.act("@blue interact cow1").contains("cancelled"), k.out);
        k.act("@lead /f flag public_interact false");
        // With public_interact off, outsiders can neither hurt animals nor use item frames, but
        // members can still hurt animals and the leader can still break things.
        assertTrue(k.act("@blue attack cow1").contains("You cannot hurt animals here in Red Guard"), k.out);
        assertTrue(k.act("@blue interact item_frame4").contains("You cannot interact here in Red Guard"), k.out);
        assertTrue(k.act("@rec attack cow1").contains("hurt minecraft:cow"), k.out);
        assertFalse(k.act("@lead attack armor_stand2").contains("cancelled"), k.out);
    }

    @Test
    void pvpByZoneFlagAndRelation() throws Exception {
        Kit k = new Kit(run, "pp");
        k.act("@lead /f claim");
        // Inside the claim PvP is off by default.
        assertTrue(k.act("@blue attack @rec").contains("[" + k.p + "blue bar] PvP is disabled here"), k.out);
        k.act("@rec goto 100 64 100");
        assertTrue(k.act("@blue attack @rec").contains("hurt " + k.p + "rec"), k.out);
        // In the wilderness a hit from a faction mate is still cancelled until the faction's pvp
        // flag is on.
        assertTrue(k.act("@lead attack @rec").contains("cancelled: LivingIncomingDamageEvent"), k.out);
        k.act("@lead /f flag pvp true");
        assertTrue(k.act("@lead attack @rec").contains("hurt"), k.out);
        // A truce formed from both sides stops PvP even in the wilderness.
        k.act("@lead /f relation truce @blues", "@blue /f relation truce @reds");
        assertTrue(k.act("@blue attack @rec").contains("PvP is disabled here"), k.out);
        // Enemies can fight inside the claim with its pvp flag off, until the faction turns
        // peaceful.
        k.act("@lead /f relation enemy @blues", "@lead /f flag pvp false", "@rec goto 1 64 1");
        assertTrue(k.act("@blue attack @rec").contains("hurt"), k.out);
        k.act("@lead /f flag peaceful true");
        assertTrue(k.act("@blue attack @rec").contains("PvP is disabled here"), k.out);
        k.act("@blue goto 40 64 40", "@op goto 40 64 40", "@op /teldatix claim safezone");
        // A safezone stops PvP even for an op.
        assertTrue(k.act("@op attack @blue").contains("PvP is disabled here"), k.out);
    }

    @Test
    void explosionsSpareProtectedBlocks() throws Exception {
        Kit k = new Kit(run, "px");
        k.act("@lead /f claim");
        // The blast at x 16 reaches into chunk 0 and destroys 45 of its 75 blocks, sparing the 30
        // on claimed land, so x 15 survives and x 16 is gone.
        assertTrue(k.act("explode 16 63 8").contains("explosion destroyed 45 of 75 blocks"), k.out);
        assertTrue(solid(k, 15, 63, 8));
        assertFalse(solid(k, 16, 63, 8));
        k.act("@lead /f flag explosions true");
        // With explosions allowed, a blast inside the claim destroys all 75 blocks.
        assertTrue(k.act("explode 8 63 8").contains("explosion destroyed 75 of 75 blocks"), k.out);
    }

    @Test
    void hostileSpawnsFollowTheFlag() throws Exception {
        Kit k = new Kit(run, "pm");
        k.act("@lead /f claim");
        assertTrue(k.act("spawn minecraft:zombie 5 64 5").contains("spawned zombie1"), k.out);
        // Turning mob_spawning off cancels hostile spawns only on the claim, so a cow still spawns
        // there and a creeper at x 20 spawns outside it.
        k.act("@lead /f flag mob_spawning false");
        assertTrue(k.act("spawn minecraft:zombie 5 64 5").contains("cancelled: FinalizeSpawnEvent"), k.out);
        assertTrue(k.act("spawn minecraft:cow 5 64 5").contains("spawned cow"), k.out);
        assertTrue(k.act("spawn minecraft:creeper 20 64 5").contains("spawned creeper"), k.out);
        k.act("@op goto 40 64 40", "@op /teldatix claim safezone");
        // A safezone refuses hostile spawns.
        assertTrue(k.act("spawn minecraft:skeleton 40 64 40").contains("spawn of minecraft:skeleton cancelled"));
    }

    @Test
    void deathsAndKillsCounted() throws Exception {
        Kit k = new Kit(run, "pk");
        FactionStore store = FactionStore.get();
        // A declaration from one side is enough for war points: the killer's faction gains 5 and
        // the victim's faction is told of -5.
        k.act("@lead /f relation enemy @blues", "@blue kill @rec");
        assertTrue(k.sent("[@blue] [CIS] @blue killed @rec (+5 war points)"), k.out);
        assertTrue(k.sent("[@lead] [CIS] @rec was killed by @blue (-5 war points)"), k.out);
        assertEquals(1, store.profile(k.player("@rec")).deaths());
        assertEquals(1, store.profile(k.player("@blue")).kills());
        assertEquals(5, k.faction("@blues").warPoints());
        k.act("@rec kill @blue");
        // The return kill takes blues from 5 back to 0 and gives reds 5.
        assertEquals(0, k.faction("@blues").warPoints());
        assertEquals(5, k.faction("@reds").warPoints());
        k.act("@lead /f relation neutral @blues", "@blue /f relation neutral @reds");
        // After neutral on both sides, kills by a factionless op or by the lead give no points but
        // are still counted, so blue has died three times and lead has one kill.
        assertFalse(k.act("@op kill @blue").contains("war points"), k.out);
        assertFalse(k.act("@lead kill @blue").contains("war points"), k.out);
        assertEquals(3, store.profile(k.player("@blue")).deaths());
        assertEquals(1, store.profile(k.player("@lead")).kills());
        assertEquals(0, k.faction("@blues").warPoints());
    }

    @Test
    void loginGreetingAndLogout() throws Exception {
        Kit k = new Kit(run, "pl");
        // Setting a message of the day and logging @rec out stores a last-seen time.
        k.act("@lead /f motd Hold the line", "quit @rec");
        PlayerProfile rec = FactionStore.get().profileByName(k.p + "rec").orElseThrow();
        long seen = rec.lastSeen();
        assertTrue(seen > 0);
        // Taking rec off the team beforehand shows that joining puts the player back on it.
        k.host.server().getScoreboard().removePlayerFromTeam(k.p + "rec",
                k.host.server().getScoreboard().getPlayerTeam(k.faction("@reds").teamName()));
        k.act("join @rec");
        assertTrue(k.sent("[@rec] [CIS] You are Recruit of Red Guard") && k.sent("[@rec] Hold the line"), k.out);
        // Joining again must not move the last-seen time back, and greets the player with rank,
        // faction and the message of the day.
        assertTrue(rec.lastSeen() >= seen);
        assertTrue(k.host.server().getScoreboard().getPlayerTeam(k.faction("@reds").teamName())
                .getPlayers().contains(k.p + "rec"));
        // A player without a faction gets no rank greeting.
        assertFalse(k.act("join @new").contains("You are"), k.out);
    }
}

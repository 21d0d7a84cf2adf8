/*
 * Tests faction ranks: the rank ladder and the tier that caps it, promotion and demotion limits,
 * per-rank permissions, and member titles. start() fills the host field with reds, led by bob,
 * with carol as officer and dave as recruit. rankOf() reads the live rank from the store, so each
 * assertion sees the effect of the command just before it.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ranks, the ladder, rank permissions and member titles. */
class FactionRankTest {
    @TempDir
    Path run;

    private Launcher host;

    /**
     * Fails with an exception if the player is not a member of reds, since member() is read
     * without a check.
     */
    private Rank rankOf(String name) {
        return FactionStore.get().faction("reds").member(host.player(name).getUUID()).rank();
    }

    private void start() throws Exception {
        host = new Launcher(run);
        host.act("join alice op");
        host.act("join bob");
        host.act("join carol");
        host.act("join dave");
        host.act("alice /f create reds");
        host.act("alice /f join reds bob leader");
        host.act("alice /f join reds carol officer");
        host.act("alice /f join reds dave");
    }

    @Test
    void ranksMoveAlongTheLadderWithinTheTier() throws Exception {
        start();
        String list = host.act("bob /f rank list");
        // Each rank is listed with its weight and member count. Any member may also list ranks by
        // faction id.
        assertTrue(list.contains("Ranks in reds") && list.contains("Officer (weight 60)  1 member(s)"));
        assertTrue(host.act("dave /f rank list reds").contains("Leader (weight 100)  1 member(s)"));
        assertTrue(host.act("bob /f rank set dave sergeant").contains("[dave] [CIS] dave is now Sergeant of reds."));
        assertEquals(Rank.SERGEANT, rankOf("dave"));
        // The Team tier allows ranks only up to Officer, so captain is refused even though the
        // leader asks for it.
        assertTrue(host.act("bob /f rank set dave captain").contains("Tier Team unlocks ranks up to Officer"));
        assertTrue(host.act("bob /f rank set dave bogus").contains("Unknown rank"));
        // An officer may not raise anyone to their own rank, nor touch a leader.
        assertTrue(host.act("carol /f rank set dave officer").contains("The highest rank you can hand out is Sergeant"));
        assertTrue(host.act("carol /f demote bob").contains("at or above your own"));
        assertTrue(host.act("dave /f promote carol").contains("You do not have permission"));
        // Demoting dave from Sergeant lands him on Veteran, the rung just below. Promoting steps
        // him back up by the same one rung.
        host.act("carol /f demote dave");
        assertEquals(Rank.VETERAN, rankOf("dave"));
        assertTrue(host.act("bob /f promote dave").contains("[dave] [CIS] dave is now Sergeant."));
        // Promoting carol would go above Officer, past what the Team tier allows.
        assertTrue(host.act("bob /f promote carol").contains("Tier Team unlocks ranks up to Officer."));
        assertTrue(host.act("carol /f rank setin reds dave recruit").contains("Incorrect argument"));
        // At tier empire, setting a new leader demotes the old leader to Co-Leader, so there is
        // never more than one Leader.
        host.act("alice /f modify reds tier empire");
        host.act("alice /f rank setin reds dave leader");
        assertEquals(Rank.LEADER, rankOf("dave"));
        assertEquals(Rank.COLEADER, rankOf("bob"));
    }

    @Test
    void rankPermissionsAndTitles() throws Exception {
        start();
        Faction reds = FactionStore.get().faction("reds");
        assertTrue(host.act("carol /f rank perm recruit invite allow").contains("You do not have permission"));
        // Allowing invite for Recruit takes effect at once: dave, a recruit, can now invite.
        assertTrue(host.act("bob /f rank perm recruit invite allow").contains("Recruit: invite allowed"));
        assertTrue(host.act("bob /f rank perms recruit").contains("+ invite"));
        assertTrue(host.act("dave /f invite alice").contains("Invited alice."));
        host.act("bob /f rank perm officer kick deny");
        assertFalse(reds.permissionsOf(Rank.OFFICER).contains(FactionPermission.KICK));
        assertTrue(host.act("carol /f kick dave").contains("You do not have permission"));
        assertTrue(host.act("bob /f rank perm officer bogus allow").contains("Unknown permission."));
        // Permissions of the Leader rank cannot be changed.
        assertTrue(host.act("bob /f rank perm leader kick deny").contains("always keeps every permission"));
        // reset puts the officer's kick permission back to the default.
        assertTrue(host.act("bob /f rank perm officer kick reset").contains("reset to the defaults"));
        assertTrue(reds.permissionsOf(Rank.OFFICER).contains(FactionPermission.KICK));
        assertTrue(host.act("bob /f rank perms officer").contains("+ kick"));
        // A rank is allowed only what its editor holds.
        host.act("bob /f rank perm officer manage_ranks allow");
        assertTrue(host.act("carol /f rank perm officer disband allow").contains("You do not have permission"));

        // Titles need EDIT_PROFILE, which only the leader holds here.
        assertTrue(host.act("carol /f title dave Scout").contains("You do not have permission"));
        // The title takes all the remaining words, so "Chief Scout" keeps its space. Only members
        // of reds can be titled.
        assertTrue(host.act("bob /f title dave Chief Scout").contains("dave is now titled Chief Scout."));
        assertEquals("Chief Scout", reds.member(host.player("dave").getUUID()).title());
        assertTrue(host.act("bob /f members").contains("dave Recruit \"Chief Scout\""));
        assertTrue(host.act("bob /f title alice Boss").contains("alice is not in reds."));
    }
}

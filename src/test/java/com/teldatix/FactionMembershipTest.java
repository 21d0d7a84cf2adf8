/*
 * Tests how faction membership changes: invites, the operators' join and leave forms, kicks,
 * emptying and disbanding. start() creates the Launcher, joins alice as operator plus the named
 * players, and creates the empty faction "reds". Its result is kept in the host field, which id()
 * needs, so start() must run first in every test. reds() looks the faction up again each time, so
 * it returns null once the faction is disbanded.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Faction;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Joining, inviting, leaving, kicking and disbanding, as players and operators type them. */
class FactionMembershipTest {
    @TempDir
    Path run;

    /**
     * Set by start(). id() reads players from it, so it must not be used before start() runs.
     */
    private Launcher host;

    private Launcher start(String... players) throws Exception {
        host = new Launcher(run);
        host.act("join alice op");
        for (String name : players) host.act("join " + name);
        host.act("alice /f create reds");
        return host;
    }

    private UUID id(String name) {
        return host.player(name).getUUID();
    }

    private Faction reds() {
        return FactionStore.get().faction("reds");
    }

    @Test
    void inviteLetsAPlayerJoin() throws Exception {
        start("bob", "carol");
        // The operator form "/f join <faction> <player> <rank>" adds the player directly at the
        // given rank and tells him so.
        assertTrue(host.act("alice /f join reds bob leader").contains("[bob] [CIS] You were added to reds as Leader"));
        // reds starts invite-only. An uninvite takes the invite back, so carol is refused again.
        assertTrue(host.act("carol /f join reds").contains("invite only"));
        assertTrue(host.act("bob /f invite carol").contains("[carol] [CIS] You were invited to reds"));
        host.act("bob /f uninvite carol");
        assertTrue(host.act("carol /f join reds").contains("invite only"));
        host.act("bob /f invite carol");
        String out = host.act("carol /f join reds");
        assertTrue(out.contains("[bob] [CIS] carol joined the faction.") && out.contains("You joined reds"));
        // Joining through an invite gives the default rank Recruit, and the store then maps
        // carol's UUID to reds.
        assertEquals(Rank.RECRUIT, reds().member(id("carol")).rank());
        assertEquals(reds(), FactionStore.get().factionOf(id("carol")));
        assertTrue(host.act("carol /f join reds").contains("already in that faction"));
        assertTrue(host.act("bob /f invite nobody").contains("Unknown player"));
    }

    @Test
    void operatorAddsPlayersUpToTheTierCap() throws Exception {
        start("bob", "carol", "dave", "erin", "fred");
        host.act("alice /f create blues");
        host.act("alice /f join blues bob");
        // bob is no operator, so the form with a faction and a player does not parse for him at
        // all.
        assertTrue(host.act("bob /f join reds carol").contains("Incorrect argument"));
        // Team tier holds five: alice, bob (moved from blues), carol, dave, erin; fred is refused.
        String out = host.act("alice /f join reds @a officer");
        assertTrue(out.contains("reds is full for tier Team.") && out.contains("Added 5 player(s) to reds."));
        assertEquals(5, reds().size());
        assertFalse(reds().isMember(id("fred")));
        assertEquals(0, FactionStore.get().faction("blues").size());
        assertEquals(Rank.OFFICER, reds().member(id("bob")).rank());
        // The rank word is checked, so an unknown one is refused instead of falling back to
        // Recruit.
        assertTrue(host.act("alice /f join reds fred bogus").contains("Unknown rank"));
    }

    @Test
    void leavingKickingEmptyingAndDisbanding() throws Exception {
        start("bob", "carol", "dave");
        host.act("alice /f join reds bob leader");
        host.act("alice /f join reds carol officer");
        host.act("alice /f join reds dave");
        // The leader must hand leadership over before he can leave.
        assertTrue(host.act("bob /f leave").contains("Hand the leadership over first"));
        assertTrue(host.act("dave /f kick carol").contains("You do not have permission"));
        // carol, an officer, may kick but not someone at or above her rank. Dave, a recruit, is
        // below her.
        assertTrue(host.act("carol /f kick bob").contains("equal or higher rank"));
        assertTrue(host.act("carol /f kick dave").contains("[bob] [CIS] dave was kicked by carol."));
        assertFalse(reds().isMember(id("dave")));
        host.act("alice /f join reds dave");
        assertTrue(host.act("dave /f leave").contains("[bob] [CIS] dave left the faction."));
        assertNull(FactionStore.get().factionOf(id("dave")));
        // The operator form of leave takes one player name. With two, it fails to parse.
        assertTrue(host.act("alice /f leave carol dave").contains("Incorrect argument"));
        assertTrue(host.act("alice /f leave carol").contains("Removed 1 player(s)"));
        assertEquals(1, reds().size());
        // Emptying a roster is operator-only. It removes all members but keeps the faction itself.
        assertTrue(host.act("bob /f empty reds").contains("Incorrect argument"));
        String out = host.act("alice /f empty reds");
        assertTrue(out.contains("Removed all 1 member(s) from reds.") && out.contains("[bob] [CIS] The faction roster was cleared."));
        assertEquals(0, reds().size());
        host.act("alice /f join reds bob");
        out = host.act("alice /f disband reds");
        assertTrue(out.contains("[bob] [CIS] Your faction has been disbanded.") && out.contains("Disbanded faction reds."));
        assertNull(reds());
        // Disbanding also clears the faction id in bob's stored profile, not just the faction
        // record.
        assertNull(FactionStore.get().profile(host.player("bob")).factionId());
        assertTrue(host.act("alice /f disband reds").contains("No faction called reds."));
    }
}

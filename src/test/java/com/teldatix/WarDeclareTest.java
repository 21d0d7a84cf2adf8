/*
 * Checks war status, justification and declaration through /f war commands, and holds the static
 * fixtures the other war tests import. twoFactions starts a host with two factions, act runs
 * command lines in order, and faction and war read the current FactionStore. Wars are looked up by
 * a key of the form attacker>defender, such as reds>blues.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Faction;
import com.teldatix.model.Relation;
import com.teldatix.store.FactionStore;
import com.teldatix.war.War;

import host.Launcher;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W1 status, W2 justify, W3 declare. */
class WarDeclareTest {
    @TempDir
    Path run;

    /** Red Guard (alice leader, bob recruit, $5,000) and Blue Band (carol leader, dave recruit). */
    static Launcher twoFactions(Path run) throws Exception {
        // Alice joins as op, which lets her create both factions, place players in them and set a
        // treasury; carol leads blues although alice created it.
        Launcher host = new Launcher(run);
        act(host, "join alice op", "join bob", "join carol", "join dave",
                "alice /f create reds Red Guard", "alice /f join reds alice leader", "alice /f join reds bob",
                "alice /f create blues Blue Band", "alice /f join blues carol leader", "alice /f join blues dave",
                "alice /f modify reds treasury 5000");
        return host;
    }

    /** Runs the lines and returns what the last one sent. */
    static String act(Launcher host, String... lines) {
        // Returns "" when no lines are given.
        String out = "";
        for (String line : lines) {
            out = host.act(line);
        }
        return out;
    }

    static Faction faction(String id) {
        return FactionStore.get().faction(id);
    }

    static War war(String key) {
        return FactionStore.get().war(key);
    }

    @Test
    void justifyThenDeclareShowsInStatus() throws Exception {
        Launcher host = twoFactions(run);
        String out = host.act("alice /f war");
        // Attacks running is shown against the faction's limit, here 1.
        assertTrue(out.contains("Attacks running: 0 / 1") && out.contains("No wars or open cases."), out);

        out = host.act("alice /f war justify blues They stole our sheep");
        // The default window to declare is 30 minutes.
        assertTrue(out.contains("[alice] [CIS] Casus belli drawn up. Declare within 30 minutes."), out);
        assertTrue(out.contains("[carol] [CIS] Red Guard is building a case for war against you."), out);
        // Only the defending leader is warned of the case, not dave.
        assertFalse(out.contains("[dave]"), out);
        assertEquals(War.State.JUSTIFIED, war("reds>blues").state());
        assertEquals(War.Kind.RAID, war("reds>blues").kind());
        assertEquals("They stole our sheep", war("reds>blues").justification());
        // Justifying costs $1,000, taking the treasury from 5,000 to 4,000.
        assertEquals(4000, faction("reds").treasury());
        // Between factions at the default tier the war is a raid.
        assertTrue(host.act("carol /f war status").contains("Raid Red Guard  Justified  score 0-0"));

        out = host.act("alice /f war declare blues");
        assertTrue(out.contains("[alice] [CIS] War declared on Blue Band."), out);
        assertTrue(out.contains("[dave] WAR: Red Guard has declared raid on Blue Band"), out);
        assertEquals(War.State.ACTIVE, war("reds>blues").state());
        // Declaring sets WAR on both sides, not just the attacker's.
        assertEquals(Relation.WAR, faction("reds").relationTo("blues"));
        assertEquals(Relation.WAR, faction("blues").relationTo("reds"));
        assertTrue(host.act("alice /f war").contains("Raid Blue Band  Active  score 0-0  chunks taken 0"));
    }

    @Test
    void justifyAndDeclareRefusals() throws Exception {
        Launcher host = twoFactions(run);
        // Blue Band has no treasury set, so it cannot pay the $1,000 cost.
        assertTrue(host.act("carol /f war justify reds").contains("Drawing up a casus belli costs $1,000"));
        assertTrue(host.act("bob /f war justify blues").contains("Your rank cannot draw up a casus belli"));
        assertTrue(host.act("alice /f war justify reds").contains("cannot justify a war against itself"));
        assertTrue(host.act("alice /f war justify nobody").contains("No faction called nobody."));
        assertTrue(host.act("console /f war justify blues").contains("Only players can do that."));
        host.act("carol /f flag peaceful true");
        assertTrue(host.act("alice /f war justify blues").contains("Blue Band is a peaceful faction"));
        host.act("carol /f flag peaceful false");
        // None of the refusals charged the treasury or created a war.
        assertEquals(5000, faction("reds").treasury());
        assertTrue(FactionStore.get().wars().isEmpty());

        assertTrue(host.act("alice /f war declare blues").contains("Justify the war first"));
        host.act("alice /f war justify blues");
        // Only one case may be open between a pair, whichever side opened it.
        assertTrue(host.act("alice /f war justify blues").contains("There is already a case open against Blue Band"));
        assertTrue(host.act("carol /f war justify reds").contains("There is already a case open against Red Guard"));
        // The open case belongs to reds>blues, so carol has nothing to declare.
        assertTrue(host.act("carol /f war declare reds").contains("Justify the war first"));
        assertTrue(host.act("bob /f war declare blues").contains("Your rank cannot declare war"));
        assertEquals(War.State.JUSTIFIED, war("reds>blues").state());
        // A case that is only justified leaves the relation neutral.
        assertEquals(Relation.NEUTRAL, faction("blues").relationTo("reds"));
    }

    @Test
    void fullWarBetweenHigherTiersNeedsACapital() throws Exception {
        Launcher host = twoFactions(run);
        // At colony tier the justified war is a full war, not a raid.
        act(host, "alice /f modify reds tier colony", "alice /f modify blues tier colony");
        assertTrue(host.act("alice /f war justify blues").contains("A war against Blue Band has been justified"));
        assertEquals(War.Kind.WAR, war("reds>blues").kind());
        // A full war cannot be declared without a capital, and the case stays justified.
        assertTrue(host.act("alice /f war declare blues").contains("Nominate a capital first with /f capital set"));
        assertEquals(War.State.JUSTIFIED, war("reds>blues").state());

        // Alice claims the spawn chunk and sets it as the capital, which unlocks the declaration.
        act(host, "alice /f claim", "alice /f capital set");
        assertTrue(host.act("alice /f war declare blues").contains("[carol] WAR: Red Guard has declared war on Blue Band"));
        assertTrue(host.act("alice /f war").contains("War Blue Band  Active"));
    }
}

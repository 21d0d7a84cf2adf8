/*
 * Checks faction relations and flags. Friendly relations such as ally are only offers until the
 * other faction proposes the same relation. A hostile step takes effect on both sides at once and
 * tells both factions. Flags are listed for each faction, set by name in any letter case and gated
 * by rank permissions, and the pvp flag is mirrored onto the faction's scoreboard team as friendly
 * fire. Relations are looked up by faction id with the kit prefix k.p in front.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.LandClaimTest.Kit;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.Relation;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L10 relations, L11 flags. */
class LandRelationTest {
    @TempDir
    Path run;

    @Test
    void friendlyOffersAndHostileRelations() throws Exception {
        Kit k = new Kit(run, "rr");
        k.act("@lead /f relation ally @blues");
        assertTrue(k.sent("[@lead] [CIS] Offer sent. It applies once Blue Order runs the same command."), k.out);
        assertTrue(k.sent("[@blue] [CIS] Red Guard offers Ally. Accept with /f relation ally @reds"), k.out);
        // An offer nobody has answered leaves both sides neutral.
        assertEquals(Relation.NEUTRAL, k.faction("@reds").relationTo(k.p + "blues"));
        // A truce reply does not match an ally offer, so nothing changes, while the matching ally
        // reply below forms the alliance on both sides.
        k.act("@blue /f relation truce @reds");
        assertEquals(Relation.NEUTRAL, k.faction("@blues").relationTo(k.p + "reds"));
        k.act("@blue /f relation ally @reds");
        assertTrue(k.sent("[@rec] [CIS] Blue Order accepted: Ally.") && k.sent("[@blue] [CIS] Red Guard accepted: Ally."));
        assertEquals(Relation.ALLY, k.faction("@reds").relationTo(k.p + "blues"));
        assertEquals(Relation.ALLY, k.faction("@blues").relationTo(k.p + "reds"));

        // A declaration from one side is enough, and the blues side reads ENEMY as well.
        k.act("@lead /f relation enemy @blues");
        assertTrue(k.sent("[@rec] [CIS] Relation with Blue Order set to Enemy.") && k.sent("[@lead] [CIS] Relation updated."));
        assertTrue(k.sent("[@blue] [CIS] Red Guard now regards you as Enemy."), k.out);
        assertEquals(Relation.ENEMY, k.faction("@blues").relationTo(k.p + "reds"));
        // A hostile step withdraws the friendly offer made before it.
        k.act("@lead /f relation ally @blues");
        k.act("@lead /f relation enemy @blues");
        // Blue's ally reply finds no pending offer, so the relation stays ENEMY.
        k.act("@blue /f relation ally @reds");
        assertEquals(Relation.ENEMY, k.faction("@reds").relationTo(k.p + "blues"));
        // Going back to neutral changes only the reds side, and the blues side keeps ENEMY.
        k.act("@lead /f relation neutral @blues");
        assertEquals(Relation.NEUTRAL, k.faction("@reds").relationTo(k.p + "blues"));
        assertEquals(Relation.ENEMY, k.faction("@blues").relationTo(k.p + "reds"));

        // Bad relation words, unknown factions and the own faction are each refused with their own
        // message.
        assertTrue(k.act("@lead /f relation friend @blues").contains("Unknown relation."), k.out);
        assertTrue(k.act("@lead /f relation ally nobody").contains("No faction called nobody."), k.out);
        assertTrue(k.act("@lead /f relation ally @reds").contains("A faction is always at peace with itself."));
        // The replies here concern rank and membership, and the ENEMY relation checked below shows
        // that nothing was applied.
        assertTrue(k.act("@rec /f relation war @blues").contains("You do not have permission to do that."));
        assertTrue(k.act("@op /f relation war @blues").contains("You are not in a faction."), k.out);
        assertEquals(Relation.ENEMY, k.faction("@blues").relationTo(k.p + "reds"));
        // Suggestions complete relation words from a typed prefix.
        assertTrue(k.act("@lead suggest /f relation t").contains("truce"), k.out);
    }

    @Test
    void listAndSetFlags() throws Exception {
        Kit k = new Kit(run, "rf");
        // Any member can list the flags, one per line in the form " name: on" or " name: off", so
        // each check matches a whole line.
        k.act("@rec /f flags");
        assertTrue(k.sent("Red Guard flags") && k.sent(" pvp: off\n") && k.sent(" public_interact: on\n"), k.out);
        assertTrue(k.sent(" mob_spawning: on\n") && k.sent(" border_control: off\n"), k.out);
        k.act("@lead /f flag pvp true");
        assertTrue(k.sent("[@lead] [CIS] pvp is now on."), k.out);
        assertTrue(k.faction("@reds").flag(FactionFlag.PVP));
        // Turning pvp on also allows friendly fire on the faction's scoreboard team.
        assertTrue(k.host.server().getScoreboard().getPlayerTeam(k.faction("@reds").teamName()).isAllowFriendlyFire());
        assertTrue(k.act("@lead /f flags").contains(" pvp: on\n"), k.out);
        // Flag names are matched regardless of case.
        k.act("@lead /f flag PUBLIC_INTERACT false");
        assertFalse(k.faction("@reds").flag(FactionFlag.PUBLIC_INTERACT));

        assertTrue(k.act("@lead /f flag nosuch true").contains("Unknown flag. Try /f flags"), k.out);
        assertTrue(k.act("@rec /f flag pvp false").contains("You do not have permission to do that."), k.out);
        // Giving recruits the flags permission lets them set pvp, but border_control still refuses
        // them, so that flag needs more than this permission.
        k.act("@lead /f rank perm recruit flags allow");
        assertTrue(k.act("@rec /f flag border_control true").contains("You do not have permission to do that."));
        assertFalse(k.faction("@reds").flag(FactionFlag.BORDER_CONTROL));
        assertTrue(k.act("@rec /f flag pvp false").contains("pvp is now off."), k.out);
        // The leader can still set it.
        assertTrue(k.act("@lead /f flag border_control true").contains("border_control is now on."), k.out);
        assertTrue(k.faction("@reds").flag(FactionFlag.BORDER_CONTROL));
    }
}

/*
 * Covers ID cards from issue to revocation, using a scripted Launcher host together with direct
 * reads of FactionStore and the card items in players' inventories. A shared world() setup builds
 * two factions, a job and a title, so the details printed on a card can be checked. The tests show
 * who may issue, reprint and revoke, what happens when a holder is offline or unaffiliated, and
 * how verification compares a card with the live record behind it: forged, revoked, expired,
 * changed rank or a holder who left.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.credential.Documents;
import com.teldatix.credential.IdRecord;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ID cards: issuing and reading them (D1), and the records behind them (D2). */
class DocumentIdTest {
    @TempDir
    Path run;

    /** alice (op) leads reds with bob and dave as recruits; carol leads blues. bob is the Gate Guard titled Sentinel. */
    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join bob", "join carol", "join dave",
                "alice /f create reds Red Guard", "alice /f join reds alice leader", "alice /f join reds bob",
                "alice /f join reds dave", "alice /f create blues", "alice /f join blues carol leader",
                "alice /job create guard Gate Guard", "alice /job set guard department Security",
                "alice /job assign bob guard", "alice /f title bob Sentinel"}) {
            host.act(line);
        }
        return host;
    }

    private static List<IdRecord> cards(Launcher host, String name) {
        // A player's records are looked up by UUID, in the order the store gives them.
        return FactionStore.get().idRecordsOf(host.player(name).getUUID());
    }

    @Test
    void issuedCardIsCarriedReadAndVerified() throws Exception {
        Launcher host = world();
        String out = host.act("alice /id issue bob");
        // Serials are generated when a card is issued, so the test reads the new serial back from
        // the store before checking the messages.
        String serial = cards(host, "bob").get(0).serial();
        assertTrue(out.contains("[alice] [CIS] Issued " + serial + " to bob.")
                && out.contains("[bob] [CIS] You were issued ID card " + serial + "."), out);
        // The printed card lands in bob's main hand and carries the same serial as its record.
        assertEquals(serial, Documents.idSerial(host.player("bob").getMainHandItem()));
        assertEquals(List.of(serial), FactionStore.get().profileIfKnown(host.player("bob").getUUID()).idSerials());

        out = host.act("bob /id");
        // The /id card shows the holder's faction display name, rank, job with department, title
        // and issuer; no expiry is set, so it reads Expires: never.
        assertTrue(out.contains("ID " + serial) && out.contains("Faction: Red Guard") && out.contains("Rank: Recruit")
                && out.contains("Job: Gate Guard (Security)") && out.contains("Title: Sentinel")
                && out.contains("by alice") && out.contains("Expires: never") && out.contains("Status: VALID"), out);
        assertTrue(host.act("bob /id inspect").contains("Status: VALID"));
        assertTrue(host.act("bob /id verify").contains("ACCEPTED: bob, Recruit of Red Guard, Gate Guard"));

        // dave holds no card, so verify refuses before any lookup.
        assertTrue(host.act("dave /id verify").contains("Hold the card you want to check in your main hand."));
        // This paper item carries the card tag key with a serial that was never issued; verify
        // looks the serial up in the store, so the tag alone does not make a valid card.
        ItemStack forged = new ItemStack(Items.PAPER);
        CompoundTag tag = new CompoundTag();
        tag.putString(Documents.TAG_KEY, "id:ID-AAAA-BBBB");
        forged.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        host.player("dave").setItemInHand(InteractionHand.MAIN_HAND, forged);
        assertTrue(host.act("dave /id verify").contains("FORGED: serial ID-AAAA-BBBB was never issued."));
        assertTrue(host.act("dave /id").contains("This card is a forgery."));
    }

    @Test
    void onlyIssuersIssueAndOnlyToTheirOwnMembers() throws Exception {
        Launcher host = world();
        // bob is a Recruit with no issue grant yet.
        assertTrue(host.act("bob /id issue dave").contains("You do not have permission"));
        host.act("alice /job set guard grant issue_id true");
        // Once his job has the grant, bob may issue, but only to members of his own faction; carol
        // gets no record.
        assertTrue(host.act("bob /id issue carol").contains("You can only issue cards to members of your own faction."));
        assertTrue(cards(host, "carol").isEmpty());
        // dave's UUID is kept before he quits so his records can still be found afterwards.
        java.util.UUID dave = host.player("dave").getUUID();
        host.act("quit dave");
        // For an offline holder the record is still made under dave, but the printed card goes to
        // the issuer's hand.
        assertTrue(host.act("bob /id issue dave").contains("They are offline, so the card went to you."));
        assertEquals(FactionStore.get().idRecordsOf(dave).get(0).serial(), Documents.idSerial(host.player("bob").getMainHandItem()));

        // An unaffiliated holder is a Civilian with their government post as job.
        host.act("alice /f leave carol");
        host.act("console /job government create mayor Town Mayor");
        host.act("console /job government assign carol mayor");
        host.act("alice /id issue carol");
        String out = host.act("carol /id");
        // A holder with no faction reads as Unaffiliated with the rank Civilian, and their
        // government post fills the job line.
        assertTrue(out.contains("Faction: Unaffiliated") && out.contains("Rank: Civilian") && out.contains("Job: Town Mayor"), out);
        assertTrue(host.act("carol /id verify").contains("ACCEPTED: carol, Civilian of Unaffiliated, Town Mayor"));
        // erin never joined, so the name cannot be resolved.
        assertTrue(host.act("alice /id issue erin").contains("Unknown player"));
    }

    @Test
    void recordsAreLookedUpReprintedRevokedAndListed() throws Exception {
        Launcher host = world();
        host.act("alice /id issue bob");
        host.act("alice /id issue carol");
        IdRecord bobs = cards(host, "bob").get(0);
        String b = bobs.serial();
        String c = cards(host, "carol").get(0).serial();

        // The lookup matches the serial without regard to case.
        assertTrue(host.act("dave /id lookup " + b.toLowerCase()).contains("Holder: bob"));
        // The failure message shows the query upper-cased.
        assertTrue(host.act("dave /id lookup id-none-none").contains("No card with serial ID-NONE-NONE."));

        assertTrue(host.act("bob /id reprint " + b).contains("Printed another copy of " + b + "."));
        // The reprinted copy is found in inventory slot 1.
        assertEquals(b, Documents.idSerial(host.player("bob").getInventory().getItem(1)));
        // bob may reprint his own card but not carol's.
        assertTrue(host.act("bob /id reprint " + c).contains("You do not have permission"));
        assertTrue(host.act("dave /id revoke " + b).contains("You do not have permission"));
        host.act("alice /f rank perm recruit issue_id allow");
        // The rank permission lets recruits such as dave reprint cards of their own faction, yet
        // carol's blues card stays out of reach.
        assertTrue(host.act("dave /id reprint " + b).contains("Printed another copy"));
        assertTrue(host.act("dave /id revoke " + c).contains("You do not have permission"));

        // Words after the serial become the revocation reason, which is shown to both the revoker
        // and the holder.
        String out = host.act("dave /id revoke " + b + " Lost it");
        assertTrue(out.contains("[dave] [CIS] Revoked " + b + ": Lost it")
                && out.contains("[bob] [CIS] Your ID card " + b + " was revoked: Lost it"), out);
        // bobs was read from the store before the revocation and now reports revoked.
        assertTrue(bobs.revoked());
        assertTrue(host.act("bob /id verify").contains("REJECTED: revoked - Lost it"));
        out = host.act("alice /id list bob");
        // Each list line gives the serial, its status and reason, then the faction and rank
        // printed on the card.
        assertTrue(out.contains(b + " REVOKED - Lost it  Red Guard, Recruit"), out);
        assertTrue(host.act("alice /id list dave").contains("None on record."));

        // The live record speaks over the printed card: rank drift, a holder who left, a lapsed card.
        host.act("alice /f rank set bob member");
        // Looking up a card compares it with the holder's current rank and reports the change.
        assertTrue(host.act("alice /id lookup " + b).contains("Rank has changed to Member since printing."));
        host.act("alice /f leave carol");
        // A card whose holder has left the faction is still accepted, but with a note.
        assertTrue(host.act("carol /id verify").contains("ACCEPTED WITH NOTE: the holder is no longer in blues."));
        // An expiry of 1 ms after the epoch is above 0, so it counts as a real date long past, not
        // as never.
        FactionStore.get().idRecord(c).setExpiresAt(1);
        assertTrue(host.act("carol /id verify").contains("REJECTED: expired"));
        assertTrue(host.act("carol /id").contains("Status: EXPIRED"));
    }
}

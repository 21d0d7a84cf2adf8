/*
 * Checks territory entry banners, owner announcements and border control, using the Kit fixture to
 * set up players and factions and to collect what each player was sent. Banners and announcements
 * come from moving players with goto and then running a few ticks so the movement check can run.
 * Border control is tested both end to end, with the player pushed back, and directly through
 * Territory.mayEnter, whose Entry result names which requirement failed.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.LandClaimTest.Kit;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Stamp;
import com.teldatix.credential.Visa;
import com.teldatix.model.Claim;
import com.teldatix.protect.Territory;
import com.teldatix.protect.Territory.Entry;
import com.teldatix.store.FactionStore;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P9 territory banners and announcements, P10 border control. */
class TerritoryTest {
    @TempDir
    Path run;

    @Test
    void entryBannerAndOwnerAnnouncement() throws Exception {
        Kit k = new Kit(run, "tb");
        // Block 100, 64, 100 lies in chunk 6, 6, outside the three-by-three claim around the lead,
        // so blue first sees the Wilderness banner.
        k.act("@lead /f claim 1", "@blue goto 100 64 100", "tick 5");
        assertTrue(k.sent("[@lead bar] Entering Red Guard territory") && k.sent("[@blue bar] Entering Wilderness"));
        k.act("@blue goto 8 64 8", "tick 5");
        // k.out is passed as the failure message so a failing check prints everything that was
        // sent.
        assertTrue(k.sent("[@blue bar] Entering Red Guard territory"), k.out);
        // The notice goes to every member of the owning faction, the recruit included, and not
        // only the leader.
        assertTrue(k.sent("[@lead] [CIS] @blue entered your territory") && k.sent("[@rec] [CIS] @blue entered"));
        // Moving to block 20 stays inside the same territory (chunk 1, 0), so no new banner is
        // sent.
        assertFalse(k.act("@blue goto 20 64 8", "tick 5").contains("Entering"), k.out);
        k.act("@blue goto 100 64 100", "tick 5", "@lead /f flag announce_entry false", "@blue goto 8 64 8", "tick 5");
        // sent only sees the output of the latest act call, which is why the earlier announcement
        // does not break this negative check; announce_entry false stops the owner notice but not
        // the banner.
        assertTrue(k.sent("[@blue bar] Entering Red Guard territory") && !k.sent("entered your territory"));
        // The op claims chunk 2, 2 as warzone, which shows its own banner name.
        k.act("@op goto 40 64 40", "@op /teldatix claim warzone", "@blue goto 40 64 40", "tick 5");
        assertTrue(k.sent("[@blue bar] Entering Warzone territory"), k.out);
    }

    @Test
    void borderControlTurnsBackWithoutVisa() throws Exception {
        Kit k = new Kit(run, "tc");
        k.act("@lead /f claim 1", "@lead /f flag border_control true", "@blue goto 100 64 100", "tick 5");
        k.act("@blue goto 8 64 8", "tick 5");
        // Blue carries no passport, so the entry is refused and both blue and the owning leader
        // are told.
        assertTrue(k.sent("[@blue] [CIS] Border control: You need to be carrying a valid passport"), k.out);
        assertTrue(k.sent("[@blue] [CIS] Ask Red Guard for a visa: /passport visa request @reds"), k.out);
        assertTrue(k.sent("[@lead] [CIS] @blue was turned away at the border"), k.out);
        assertFalse(k.sent("Entering Red Guard"), k.out);
        ServerPlayer blue = k.player("@blue");
        // Blue is put back where it stood before crossing; goto 100 places it at 100.5, the block
        // centre.
        assertEquals(100.5, blue.getX());
        assertEquals(100.5, blue.getZ());

        // A passport plus a trade visa lets blue cross.
        k.act("@lead /passport issue @blue", "@lead /passport visa grant @blue trade 3", "@blue goto 8 64 8", "tick 5");
        assertTrue(k.sent("[@blue bar] Entering Red Guard territory"), k.out);
        assertEquals(8.5, blue.getX());
        k.act("@blue goto 100 64 100", "tick 5");
        PassportRecord passport = FactionStore.get().passportOf(blue.getUUID());
        // Leaving adds an EXIT stamp after the ENTRY stamp made on crossing.
        assertEquals(Stamp.Kind.EXIT, passport.stamps().get(passport.stamps().size() - 1).kind());
        assertEquals(Stamp.Kind.ENTRY, passport.stamps().get(passport.stamps().size() - 2).kind());
        // The op and the faction's own recruit pass without any passport.
        k.act("@op goto 8 64 8", "@rec goto 8 64 8", "tick 5");
        assertEquals(8.5, k.player("@op").getX());
        assertEquals(8.5, k.player("@rec").getX());
    }

    @Test
    void whoMayCrossTheBorder() throws Exception {
        Kit k = new Kit(run, "tw");
        // The claim made here at the spawn chunk is the one every mayEnter call below checks.
        k.act("join @x", "@lead /f claim", "@lead /f flag border_control true");
        Claim claim = FactionStore.get().claimAt("minecraft:overworld", 0, 0);
        ServerPlayer x = k.player("@x");
        ServerPlayer blue = k.player("@blue");
        // The checks run in order: no passport, then no visa, then an expired visa, before
        // ALLOWED.
        assertEquals(Entry.DENIED_NO_PASSPORT, Territory.mayEnter(x, claim));
        k.act("@lead /passport issue @x");
        assertEquals(Entry.DENIED_NO_VISA, Territory.mayEnter(x, claim));
        PassportRecord passport = FactionStore.get().passportOf(x.getUUID());
        // A visa built directly with a length of 1 is already expired when checked.
        passport.grantVisa(new Visa(k.p + "reds", Visa.Kind.WORK, 1, "test"));
        assertEquals(Entry.DENIED_VISA_EXPIRED, Territory.mayEnter(x, claim));
        k.act("@lead /passport visa grant @x work");
        assertEquals(Entry.ALLOWED, Territory.mayEnter(x, claim));
        // Emptying the inventory turns ALLOWED into DENIED_NO_PASSPORT, so the passport has to be
        // carried as an item, not just recorded.
        for (int slot = 0; slot < x.getInventory().getContainerSize(); slot++) {
            x.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        assertEquals(Entry.DENIED_NO_PASSPORT, Territory.mayEnter(x, claim));
        k.act("@lead /passport revoke " + passport.serial() + " lost");
        // Once its serial is revoked the answer becomes DENIED_INVALID_PASSPORT instead.
        assertEquals(Entry.DENIED_INVALID_PASSPORT, Territory.mayEnter(x, claim));

        assertEquals(Entry.ALLOWED, Territory.mayEnter(k.player("@rec"), claim));
        assertEquals(Entry.ALLOWED, Territory.mayEnter(k.player("@op"), claim));
        assertEquals(Entry.DENIED_NO_PASSPORT, Territory.mayEnter(blue, claim));
        // A truce needs both sides to set it; after that, blue's members are let in without a
        // passport.
        k.act("@lead /f relation truce @blues", "@blue /f relation truce @reds");
        assertEquals(Entry.ALLOWED, Territory.mayEnter(blue, claim));
        k.act("@lead /f flag border_control false");
        // Switching border control off lets x in again, even with no passport.
        assertEquals(Entry.ALLOWED, Territory.mayEnter(x, claim));
    }
}

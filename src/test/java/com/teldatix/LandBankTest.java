/*
 * Checks the faction bank, payments between players and tier upgrades through the LandClaimTest
 * Kit, which builds two factions and gives every name the test's own prefix. Each test issues
 * command lines with act, inspects the last output with sent or the returned text, and confirms
 * wallets, treasury and tier in the FactionStore singleton. Every player starts with a $250
 * wallet, and the expected balances build on that.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.LandClaimTest.Kit;
import com.teldatix.model.Faction;
import com.teldatix.model.Tier;
import com.teldatix.store.FactionStore;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L7 bank, L8 pay, L9 tiers. */
class LandBankTest {
    @TempDir
    Path run;

    static long wallet(Kit k, String name) {
        // profile takes the player object, so it only serves online players; payAnotherPlayer
        // looks up the offline @blue by name instead.
        return FactionStore.get().profile(k.player(name)).wallet();
    }

    @Test
    void depositWithdrawAndBalance() throws Exception {
        Kit k = new Kit(run, "bb");
        k.act("@lead /f bank");
        assertTrue(k.sent(" Your wallet: $250") && k.sent(" Treasury: $0") && k.sent(" You contributed: $0"), k.out);
        k.act("@lead /f bank deposit 100");
        assertTrue(k.sent("[@lead] [CIS] @lead deposited $100.") && k.sent("[@rec] [CIS] @lead deposited $100."));
        k.act("@lead /f bank withdraw 40");
        assertTrue(k.sent("[@rec] [CIS] @lead withdrew $40."), k.out);
        Faction reds = k.faction("@reds");
        // With $100 in and $40 out, the treasury holds 60 and the wallet 250 - 100 + 40 = 190,
        // while contributed keeps the full 100 because the withdrawal does not lower it.
        assertEquals(60, reds.treasury());
        assertEquals(190, wallet(k, "@lead"));
        assertEquals(100, reds.member(k.player("@lead").getUUID()).contributed());
        k.act("@lead /f bank balance");
        assertTrue(k.sent(" Your wallet: $190") && k.sent(" Treasury: $60") && k.sent(" You contributed: $100"));

        // Each limit is tested one past the edge: 61 against the 60 held, and 191 against the 190
        // in the wallet.
        assertTrue(k.act("@lead /f bank withdraw 61").contains("The treasury only holds $60."), k.out);
        assertTrue(k.act("@lead /f bank deposit 191").contains("You only have $190."), k.out);
        assertTrue(k.act("@rec /f bank deposit 10").contains("You do not have permission to do that."), k.out);
        assertTrue(k.act("@rec /f bank withdraw 10").contains("You do not have permission to do that."), k.out);
        // Zero and negative amounts are rejected, and the balances checked afterwards show neither
        // call moved money.
        k.act("@lead /f bank deposit 0", "@lead /f bank withdraw -5");
        // @op belongs to no faction, so bank shows only the wallet line.
        assertTrue(k.act("@op /f bank").contains(" Your wallet: $250") && !k.sent("Treasury"), k.out);
        assertEquals(60, reds.treasury());
        assertEquals(190, wallet(k, "@lead"));
        assertEquals(250, wallet(k, "@rec"));
    }

    @Test
    void payAnotherPlayer() throws Exception {
        Kit k = new Kit(run, "bp");
        k.act("@lead /f pay @blue 30");
        assertTrue(k.sent("[@lead] [CIS] Sent $30 to @blue.") && k.sent("[@blue] [CIS] @lead sent you $30."));
        assertEquals(220, wallet(k, "@lead"));
        // 250 - 30 and 250 + 30.
        assertEquals(280, wallet(k, "@blue"));
        assertTrue(k.act("@lead /f pay @lead 5").contains("Paying yourself achieves very little."), k.out);
        assertTrue(k.act("@lead /f pay @blue 221").contains("You only have $220."), k.out);
        // An unknown name changes nothing.
        k.act("@lead /f pay nobody 5");
        assertEquals(220, wallet(k, "@lead"));
        // @blue goes offline after @op's $10, yet the $20 still arrives: 250 + 30 + 10 + 20 = 310,
        // read by name since @blue is no longer online.
        k.act("@op /f pay @blue 10", "quit @blue", "@lead /f pay @blue 20");
        assertTrue(k.sent("Sent $20 to @blue."), k.out);
        assertEquals(310, FactionStore.get().profileByName(k.p + "blue").orElseThrow().wallet());
        assertEquals(200, wallet(k, "@lead"));
    }

    @Test
    void tiersAndUpgrade() throws Exception {
        Kit k = new Kit(run, "bt");
        k.act("@lead /f tier");
        assertTrue(k.sent(" > 1. Team  9 chunks, 5 members, 1 homes\n"), k.out);
        assertTrue(k.sent("   2. Camp  16 chunks, 8 members, 1 homes  costs $2,500 and 2 members"), k.out);
        assertTrue(k.sent("   12. Dominion  900 chunks, 160 members, 12 homes  costs $1,200,000 and 40 members"));
        // Camp needs $2,500 and 2 members; reds has its 2 members but $0.
        assertTrue(k.act("@lead /f upgrade").contains("Camp costs $2,500, the treasury holds $0."), k.out);
        assertTrue(k.act("@rec /f upgrade").contains("You do not have permission to do that."), k.out);
        // 3000 - 2500 = 500 remains, and the claim limit rises from Team's 9 to Camp's 16.
        k.act("@op /f modify @reds treasury 3000", "@lead /f upgrade");
        assertTrue(k.sent("[@rec] [CIS] The faction advanced to Camp") && k.sent("Red Guard is now a Camp."));
        Faction reds = k.faction("@reds");
        assertEquals(Tier.CAMP, reds.tier());
        assertEquals(500, reds.treasury());
        assertEquals(16, reds.maxClaims(0));
        assertTrue(k.act("@lead /f tier").contains("   1. Team  9 chunks, 5 members, 1 homes\n"), k.out);
        assertTrue(k.sent(" > 2. Camp  16 chunks, 8 members, 1 homes\n"), k.out);
        k.act("@op /f modify @reds treasury 9000");
        // With enough money, the member count now blocks Colony because reds has only @lead and
        // @rec, and the refused upgrade leaves the treasury at 9000.
        assertTrue(k.act("@lead /f upgrade").contains("Colony needs 3 members, you have 2."), k.out);
        assertEquals(9000, reds.treasury());
        // Setting Dominion directly lets the test reach the top-tier refusal.
        k.act("@op /f modify @reds tier dominion");
        assertTrue(k.act("@lead /f upgrade").contains("Your faction is already at the highest tier."), k.out);
    }
}

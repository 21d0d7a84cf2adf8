/*
 * Drives a scripted game host through text commands to check faction payroll, job stations and the
 * station menu, then reads the results from the FactionStore singleton and CisConfig. Each test
 * calls world() for a fresh Launcher in its own temporary directory, so the players, the faction,
 * its claim and the two placed blocks start the same every time. Output returned by act is matched
 * as text, while treasury, wallets and site counters are read straight from the store. The payroll
 * test also changes the payroll interval on the shared config and sets it back to zero before it
 * ends.
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.config.CisConfig;
import com.teldatix.job.JobSite;
import com.teldatix.model.Faction;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Payroll, job sites and the Job Station menu (J7 to J9). */
class JobSiteTest {
    /**
     * JUnit supplies a new empty directory for each test, and the Launcher keeps its world and
     * files there.
     */
    @TempDir
    Path run;

    /** alice (op) leads reds with bob and dave as recruits, has claimed spawn and installed the vanilla jobs. */
    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        // The composter at 2, 64, 2 is the block a Farmer station must sit on, and the stone at 4,
        // 64, 2 serves both the wrong-block refusal and the Hauler station. Both must lie on reds'
        // claimed land for the station creations below to succeed.
        for (String line : new String[] {"join alice op", "join bob", "join dave",
                "alice /f create reds Red Guard", "alice /f join reds alice leader", "alice /f join reds bob",
                "alice /f join reds dave", "alice /f claim", "alice /job templates vanilla",
                "alice place 2 64 2 minecraft:composter", "alice place 4 64 2 minecraft:stone"}) {
            host.act(line);
        }
        return host;
    }

    private static Faction reds() {
        return FactionStore.get().faction("reds");
    }

    private static long wallet(Launcher host, String name) {
        return FactionStore.get().profileIfKnown(host.player(name).getUUID()).wallet();
    }

    @Test
    void payrollPaysSalariesFromTheTreasury() throws Exception {
        Launcher host = world();
        // The config is a shared singleton, so this one-minute interval stays in force until it is
        // set to 0 at the end of the test.
        CisConfig.get().payrollIntervalMinutes = 1;
        host.act("alice /job create clerk Clerk");
        host.act("alice /job set clerk salary 70");
        host.act("alice /job create watch Watch");
        host.act("alice /job set watch salary 50");
        host.act("alice /job assign bob watch");
        host.act("alice /job assign dave clerk");
        host.act("alice /job assign alice farmer");
        // Players start with $250, so alice keeps $100 and the treasury holds $150.
        host.act("alice /f bank deposit 150");
        // Government posts are created and assigned from the console, and the treasury figures
        // below show they are not paid out of the faction treasury.
        host.act("console /job government create mayor Town Mayor");
        host.act("console /job government salary mayor 30");
        host.act("console /job government assign alice mayor");

        // Any 1200 ticks hold exactly one payday. The farmer post pays only those clocked in at a station.
        String out = host.act("tick 1200");
        assertTrue(out.contains("[bob] [CIS] Salary: $50 for Watch"), out);
        assertTrue(out.contains("[dave] [CIS] Salary: $70 for Clerk"), out);
        assertTrue(out.contains("Payroll: 2 salaries paid, $120 left the treasury."), out);
        assertTrue(out.contains("[alice] [CIS] Government salary: $30 for Town Mayor"), out);
        // The $150 deposited, minus $50 for bob and $70 for dave, leaves $30, and alice's $30
        // government salary does not touch it.
        assertEquals(30, reds().treasury());
        assertEquals(300, wallet(host, "bob"));
        assertEquals(320, wallet(host, "dave"));
        // alice has $100 after her deposit plus $30 government pay, which makes $130.
        assertEquals(130, wallet(host, "alice"));

        host.act("alice look 2 64 2");
        host.act("alice /jobsite create farmer");
        host.act("alice use 2 64 2");
        // Slot 18 of the station menu is the clock-in button, so alice is now on duty as Farmer
        // and her post counts at the next payday.
        host.act("alice click 18");
        out = host.act("tick 1200");
        assertTrue(out.contains("[bob] [CIS] Your faction could not pay your salary for Watch"), out);
        // With $30 left, none of the three salaries ($50, $70, $120) fits, so all three go unpaid
        // and the treasury is untouched.
        assertTrue(out.contains("Payroll: 0 paid, 3 unpaid. The treasury is empty."), out);
        assertEquals(30, reds().treasury());

        reds().setTreasury(1000);
        out = host.act("tick 1200");
        assertTrue(out.contains("[alice] [CIS] Salary: $120 for Farmer"), out);
        assertTrue(out.contains("Payroll: 3 salaries paid, $240 left the treasury."), out);
        // 1000 - (50 + 70 + 120) = 760.
        assertEquals(760, reds().treasury());
        // 130, plus $30 government pay on each of the two later paydays, plus the $120 Farmer
        // salary, gives 310.
        assertEquals(310, wallet(host, "alice"));

        // Zero switches payroll off: a full interval passes with no payroll message and no change
        // to the treasury.
        CisConfig.get().payrollIntervalMinutes = 0;
        assertTrue(!host.act("tick 1200").contains("Payroll"));
        assertEquals(760, reds().treasury());
    }

    @Test
    void managersBuildListOpenAndCloseStations() throws Exception {
        Launcher host = world();
        host.act("alice look 4 64 2");
        // Stone is refused because Farmer is bound to a composter; the unknown-id check follows.
        assertTrue(host.act("alice /jobsite create farmer").contains("Farmer has to be built on minecraft:composter"));
        assertTrue(host.act("alice /jobsite create nope").contains("Your faction has no job with that id"));
        host.act("alice look 2 64 2");
        String out = host.act("alice /jobsite create farmer");
        assertTrue(out.contains("[bob] [CIS] alice opened a Farmer station at 2, 64, 2."), out);
        // A second create on the same block is refused.
        assertTrue(host.act("alice /jobsite create farmer").contains("already a job station"));
        host.act("alice /job create hauler Hauler");
        host.act("alice look 4 64 2");
        // Unlike Farmer, the newly created Hauler job accepts plain stone.
        host.act("alice /jobsite create hauler");
        assertEquals(2, FactionStore.get().jobSitesOf("reds").size());
        out = host.act("bob /jobsite list");
        assertTrue(out.contains("Farmer  level 1  2, 64, 2 in overworld  0 working  paid $0"), out);
        assertTrue(out.contains("Hauler  level 1  4, 64, 2 in overworld"), out);

        host.act("bob look 2 64 2");
        // Opening the menu is allowed to a recruit, and slot 4 names the job; closing the station
        // is refused to bob's rank, while alice, as leader, can close it.
        host.act("bob /jobsite");
        assertTrue(host.act("bob menu").contains("slot 4: Farmer"));
        assertTrue(host.act("bob /jobsite remove").contains("Your rank cannot close job stations"));
        host.act("alice look 2 64 2");
        assertTrue(host.act("alice /jobsite remove").contains("Station closed."));
        assertEquals(1, FactionStore.get().jobSitesOf("reds").size());
        // Once the station is removed the block is no longer registered, so open has nothing to
        // show.
        assertTrue(host.act("alice /jobsite open").contains("Look at a registered job station"));

        // Off the faction's land no station can stand.
        host.act("alice place 40 64 40 minecraft:composter");
        host.act("alice goto 40 64 38");
        host.act("alice look 40 64 40");
        assertTrue(host.act("alice /jobsite create farmer").contains("has to stand on land your faction owns"));
    }

    @Test
    void workersClockInAndDeliverOrdersForPay() throws Exception {
        Launcher host = world();
        host.act("alice look 2 64 2");
        host.act("alice /jobsite create farmer");
        // The new site is the only one reds has, so index 0 is it; later checks read its clock-in
        // state and counters from this reference.
        JobSite site = FactionStore.get().jobSitesOf("reds").get(0);

        // The station cancels the right-click event and opens its menu: slot 18 clocks in or out,
        // and slot 20 is a delivery order for 32 wheat.
        assertTrue(host.act("bob use 2 64 2").contains("cancelled: RightClickBlock"));
        String menu = host.act("bob menu");
        assertTrue(menu.contains("slot 18: Clock in") && menu.contains("slot 20: 32 x wheat"), menu);
        // Membership alone is not enough, because the worker must hold the Farmer job.
        assertTrue(host.act("bob click 18").contains("You are not employed as Farmer. Ask for /job assign bob farmer"));
        host.act("alice /job assign bob farmer");
        host.act("bob use 2 64 2");
        assertTrue(host.act("bob click 18").contains("Clocked in at Farmer."));
        assertTrue(site.isClockedIn(host.player("bob").getUUID()));
        assertTrue(host.act("bob menu").contains("slot 18: Clock out"));

        assertTrue(host.act("bob click 20").contains("[bob] [CIS] You need 32 x wheat\n"));
        // 900 wheat covers the 26 deliveries made below (26 × 32 = 832).
        host.act("bob give minecraft:wheat 900");
        // Orders are paid from the treasury, which is still $0, so the delivery is refused and no
        // wheat is taken.
        assertTrue(host.act("bob click 20").contains("The treasury cannot cover $120"));
        host.act("alice /f bank deposit 200");
        assertTrue(host.act("bob click 20").contains("Delivered 32 x wheat for $120."));
        assertEquals(80, reds().treasury());
        // 250 + 120 = 370 for bob, and the treasury has 200 - 120 = 80 left.
        assertEquals(370, wallet(host, "bob"));
        // 900 - 32 = 868 wheat remain in slot 0, where the give placed them.
        assertEquals(868, host.player("bob").getInventory().getItem(0).getCount());
        assertTrue(host.player("bob").getInventory().getItem(0).is(Items.WHEAT));
        assertEquals(1, site.deliveries());

        // 6 xp a delivery: the 25th reaches level 2, and pay rises to 120%.
        reds().deposit(10_000);
        String out = "";
        // 24 more deliveries make 25 in all, and 25 × 6 = 150 xp is where level 2 is reached; each
        // of these deliveries still pays $120.
        for (int i = 0; i < 24; i++) {
            out = host.act("bob click 20");
        }
        assertTrue(out.contains("Farmer reached level 2. Work there now pays 120%."), out);
        // 120 × 1.2 = 144.
        assertTrue(host.act("bob click 20").contains("Delivered 32 x wheat for $144."));
        // 25 deliveries at $120 plus one at $144 make 3,144.
        assertEquals(120 * 25 + 144, site.totalPaid());

        assertTrue(host.act("bob click 18").contains("Clocked out."));
        assertTrue(host.act("bob click 20").contains("Clock in first"));
        // Leaving the faction ends bob's right to work at reds' station.
        host.act("alice /f leave bob");
        host.act("bob use 2 64 2");
        assertTrue(host.act("bob click 18").contains("Only members of reds can work here"));
        assertNull(FactionStore.get().factionOf(host.player("bob").getUUID()));
    }
}

/*
 * Tests the /job commands: browsing jobs, creating and editing them, installing templates,
 * assigning members, and the operators' government posts. world() builds reds, led by alice with
 * bob as recruit, and blues, led by carol. Jobs belong to a faction and are read through
 * reds().job(...). A member's current job is the jobId on his membership. Government posts live in
 * the store and in each player's profile instead, read through governmentJob() and
 * profileIfKnown().
 */
package com.teldatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;

import host.Launcher;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /job: browsing, creating, editing, templates, assigning and government posts (J1 to J6). */
class JobCommandsTest {
    @TempDir
    Path run;

    /** alice (op) leads reds with bob as a recruit; carol leads blues. */
    private Launcher world() throws Exception {
        Launcher host = new Launcher(run);
        for (String line : new String[] {"join alice op", "join bob", "join carol",
                "alice /f create reds Red Guard", "alice /f join reds alice leader", "alice /f join reds bob",
                "alice /f create blues", "alice /f join blues carol leader"}) {
            host.act(line);
        }
        return host;
    }

    private static Faction reds() {
        return FactionStore.get().faction("reds");
    }

    /**
     * Returns the id of bob's faction job, or null when he holds none. A deleted job or an
     * unassign both leave it null.
     */
    private static String jobOf(Launcher host, String name) {
        return reds().member(host.player(name).getUUID()).jobId();
    }

    @Test
    void membersBrowseTheirOwnFactionsJobs() throws Exception {
        Launcher host = world();
        host.act("alice /job create guard Gate Guard");
        host.act("alice /job create miner Deep Miner");
        host.act("alice /job set guard salary 50");
        host.act("alice /job assign bob guard");

        String list = host.act("bob /job");
        // Each line shows the title, id, salary and holder count, so the unassigned miner shows $0
        // and 0 holders.
        assertTrue(list.contains("Gate Guard (guard)  $50 per payday, 1 holder(s)"), list);
        assertTrue(list.contains("Deep Miner (miner)  $0 per payday, 0 holder(s)"), list);
        assertTrue(list.contains("Payday every 20 minutes"), list);
        // carol is in blues, which has no jobs. Job commands only see the caller's own faction.
        assertTrue(host.act("carol /job list").contains("No jobs yet"));
        // The job id is matched without regard to case. Slots are "unlimited" until a slot count
        // is set.
        String info = host.act("bob /job info GUARD");
        assertTrue(info.contains("Salary: $50") && info.contains("Slots: unlimited") && info.contains("Holders: 1"), info);
        assertTrue(host.act("bob /job who guard").contains("  [bob]  bob Recruit"));
        String mine = host.act("bob /job mine");
        assertTrue(mine.contains("Job: Gate Guard") && mine.contains("Wallet: $250"), mine);
        assertTrue(host.act("carol /job info guard").contains("No job called guard in blues"));
    }

    @Test
    void managersCreateAndDeleteJobs() throws Exception {
        Launcher host = world();
        // The id is lower-cased, so "Gate-Guard" is stored as gate-guard. A hyphen is allowed, and
        // the same 2 to 24 character rule as faction ids applies.
        assertTrue(host.act("alice /job create Gate-Guard Gate Guard").contains("Created job Gate Guard"));
        assertEquals("Gate Guard", reds().job("gate-guard").title());
        assertTrue(host.act("alice /job create gate-guard Other").contains("already exists"));
        assertTrue(host.act("alice /job create x Bad").contains("2 to 24 characters"));
        assertTrue(host.act("bob /job create spy Spy").contains("You do not have permission"));
        assertNull(reds().job("spy"));

        // Deleting a job also unassigns its holder, which the jobOf check below confirms.
        host.act("alice /job assign bob gate-guard");
        assertTrue(host.act("alice /job delete gate-guard").contains("Deleted job Gate Guard."));
        assertNull(reds().job("gate-guard"));
        assertNull(jobOf(host, "bob"));
        assertTrue(host.act("alice /job delete gate-guard").contains("No job called gate-guard"));
    }

    @Test
    void managersEditEveryField() throws Exception {
        Launcher host = world();
        host.act("alice /job create guard Gate Guard");
        assertTrue(host.act("alice /job set guard salary 75").contains("Updated salary for Gate Guard."));
        host.act("alice /job set guard title Gate Warden");
        host.act("alice /job set guard description Watches the gate");
        host.act("alice /job set guard department Security");
        host.act("alice /job set guard slots 2");
        host.act("alice /job set guard minrank citizen");
        host.act("alice /job set guard grant issue_id true");
        host.act("alice /job set guard grant build true");
        host.act("alice /job set guard grant build false");
        Job job = reds().job("guard");
        assertEquals(75, job.salary());
        assertEquals("Gate Warden", job.title());
        assertEquals("Watches the gate", job.description());
        assertEquals("Security", job.department());
        assertEquals(2, job.maxHolders());
        assertEquals(Rank.CITIZEN, job.minimumRank());
        // build was turned on and then off again, so only ISSUE_ID remains granted.
        assertEquals(java.util.EnumSet.of(FactionPermission.ISSUE_ID), job.grants());

        assertTrue(host.act("alice /job set guard minrank bogus").contains("Unknown rank."));
        assertTrue(host.act("alice /job set guard grant bogus true").contains("Unknown permission."));
        // A negative salary is not applied, and the salary stays 75. A member without job rights
        // changes nothing.
        host.act("alice /job set guard salary -5");
        assertEquals(75, job.salary());
        assertTrue(host.act("bob /job set guard salary 1").contains("You do not have permission"));
        assertEquals(75, job.salary());

        // A manager grants through a job only what they hold themselves.
        host.act("alice /job create clerk Clerk");
        // bob gets manage_jobs through the clerk job but does not hold disband. He can grant
        // interact but not disband.
        host.act("alice /job set clerk grant manage_jobs true");
        host.act("alice /job assign bob clerk");
        assertTrue(host.act("bob /job set clerk grant disband true").contains("You do not have permission"));
        assertTrue(host.act("bob /job set clerk grant interact true").contains("Updated grant for Clerk."));
    }

    @Test
    void templatesInstallTheVanillaPackOnce() throws Exception {
        Launcher host = world();
        host.act("alice /job create guard My Guard");
        // Ten of the eleven are new; the faction's own guard is kept.
        assertTrue(host.act("alice /job templates vanilla").contains("Installed 10 job(s)."));
        assertEquals(11, reds().jobMap().size());
        assertEquals("My Guard", reds().job("guard").title());
        Job farmer = reds().job("farmer");
        // Template jobs bring a station block, the requirement to use it, and a set of orders:
        // three for the farmer.
        assertEquals("minecraft:composter", farmer.stationBlock());
        assertTrue(farmer.requiresStation());
        assertEquals(3, farmer.orders().size());
        assertTrue(host.act("alice /job templates vanilla").contains("Nothing to install"));
        // The create template pack depends on the mod of that name. Without it, it is refused.
        assertTrue(host.act("alice /job templates create").contains("Create is not installed"));
        assertTrue(host.act("bob /job templates vanilla").contains("You do not have permission"));
    }

    @Test
    void assigningFollowsRankSlotsAndMembership() throws Exception {
        Launcher host = world();
        host.act("alice /job create guard Gate Guard");
        host.act("alice /job set guard minrank citizen");
        // Citizen ranks above bob's Recruit, so he is refused and stays without a job.
        assertTrue(host.act("alice /job assign bob guard").contains("Gate Guard needs rank Citizen or higher."));
        assertNull(jobOf(host, "bob"));

        host.act("alice /job set guard minrank recruit");
        host.act("alice /job set guard slots 1");
        String out = host.act("alice /job assign bob guard");
        assertTrue(out.contains("[bob] [CIS] bob was appointed Gate Guard.") && out.contains("bob now works as Gate Guard."), out);
        assertEquals("guard", jobOf(host, "bob"));
        // With 1 slot and bob holding it, alice is refused. Assigning bob again still succeeds
        // because he already holds it.
        assertTrue(host.act("alice /job assign alice guard").contains("All 1 slots for that job are taken."));
        assertTrue(host.act("alice /job assign bob guard").contains("bob now works as Gate Guard."));
        assertTrue(host.act("alice /job assign carol guard").contains("carol is not in Red Guard."));
        assertTrue(host.act("bob /job unassign bob").contains("You do not have permission"));

        // A job's grants add to the holder's rank: assign_jobs lets bob staff jobs himself.
        host.act("alice /job set guard grant assign_jobs true");
        assertTrue(host.act("bob /job unassign bob").contains("bob no longer holds a job."));
        assertNull(jobOf(host, "bob"));
    }

    @Test
    void operatorsRunGovernmentPosts() throws Exception {
        Launcher host = world();
        // Government posts are managed by operators and the console. bob's create does nothing,
        // and his only completion is "list".
        assertTrue(host.act("console /job government create mayor Town Mayor").contains("Created government post Town Mayor."));
        assertTrue(host.act("console /job government create mayor Again").contains("already exists"));
        host.act("bob /job government create spy Spy");
        assertNull(FactionStore.get().governmentJob("spy"));
        assertEquals("list", host.act("bob suggest /job government ").trim());

        assertTrue(host.act("console /job government salary mayor 30").contains("Town Mayor now pays $30."));
        assertTrue(host.act("console /job government salary nope 30").contains("No such government post."));
        String out = host.act("alice /job government assign carol mayor");
        assertTrue(out.contains("[carol] [CIS] You were appointed Town Mayor by the government."), out);
        UUID carol = host.player("carol").getUUID();
        // The post is stored in the player's profile, apart from any faction job.
        assertEquals("mayor", FactionStore.get().profileIfKnown(carol).governmentJobId());
        assertTrue(host.act("bob /job government list").contains("Town Mayor (mayor)  $30 per payday, 1 holder(s)"));
        assertTrue(host.act("carol /job mine").contains("Government post: Town Mayor ($30)"));

        host.act("console /job government unassign carol");
        assertNull(FactionStore.get().profileIfKnown(carol).governmentJobId());
        host.act("console /job government assign carol mayor");
        // Deleting a post clears it from the profile of anyone who holds it.
        assertTrue(host.act("console /job government delete mayor").contains("Deleted government post Town Mayor."));
        assertNull(FactionStore.get().profileIfKnown(carol).governmentJobId());
        assertFalse(host.act("carol /job mine").contains("Government post"));
        assertTrue(host.act("console /job government delete mayor").contains("No government post called mayor."));
    }
}

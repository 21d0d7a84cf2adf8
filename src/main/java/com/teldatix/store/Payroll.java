/*
 * Pays faction members their job salaries out of the faction treasury, then optionally pays
 * government jobs from the server, and finally marks the store dirty. Within each faction, members
 * are handled one at a time. A member whose job needs a station is skipped unless clocked in at
 * one of that job's sites. A failed withdrawal counts as unpaid, while a success credits the
 * player's profile and records the pay time. Online players hear about their own salary, and the
 * faction gets one summary line when announcing is on.
 */
package com.teldatix.store;

import com.teldatix.config.CisConfig;
import com.teldatix.job.JobSite;
import com.teldatix.job.JobSites;
import com.teldatix.model.Faction;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.util.Msg;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Payroll {

    private Payroll() {
    }

    public static void run(FactionStore store) {
        CisConfig config = CisConfig.get();
        // A zero or negative interval turns payroll off entirely, so no treasury is touched and
        // nothing is marked dirty.
        if (config.payrollIntervalMinutes <= 0) {
            return;
        }
        for (Faction faction : store.factions()) {
            long paidTotal = 0;
            int paid = 0;
            int unpaid = 0;
            for (Member member : faction.memberMap().values()) {
                Job job = faction.job(member.jobId());
                if (job == null || job.salary() <= 0) {
                    continue;
                }
                if (job.requiresStation() && !onTheClock(store, faction.id(), member, job)) {
                    continue;
                }
                // The withdrawal comes before the profile is credited, so a member is paid only if
                // the treasury covered the whole salary. An earlier member in the map's iteration
                // order may drain it and leave later members unpaid in the same run.
                if (!faction.withdraw(job.salary())) {
                    unpaid++;
                    notifyPlayer(store, member, job, false);
                    continue;
                }
                PlayerProfile profile = store.profile(member.uuid(), member.name());
                profile.give(job.salary());
                member.setLastPaidAt(System.currentTimeMillis());
                paidTotal += job.salary();
                paid++;
                notifyPlayer(store, member, job, true);
            }
            // The summary is skipped when nobody was paid or refused, for example in a faction
            // with no salaried jobs. Any unpaid count switches to the empty-treasury message even
            // if others were paid, such as 3 paid and 1 unpaid.
            if (config.announcePayroll && (paid > 0 || unpaid > 0)) {
                if (unpaid > 0) {
                    store.messageFaction(faction, Msg.bad("Payroll: " + paid + " paid, " + unpaid + " unpaid. The treasury is empty."));
                } else {
                    store.messageFaction(faction, Msg.info("Payroll: " + paid + " salaries paid, " + config.money(paidTotal) + " left the treasury."));
                }
            }
        }
        if (config.governmentSalaryFromServer) {
            // Government salaries come from the server, not from any faction treasury.
            for (PlayerProfile profile : store.profiles()) {
                Job job = store.governmentJob(profile.governmentJobId());
                if (job == null || job.salary() <= 0) {
                    continue;
                }
                profile.give(job.salary());
                ServerPlayer online = store.server().getPlayerList().getPlayer(profile.uuid());
                if (online != null) {
                    Msg.tell(online, Msg.good("Government salary: " + config.money(job.salary()) + " for " + job.title()));
                }
            }
        }
        store.markDirty();
    }

    /**
     * Returns true as soon as the member is clocked in at any site of this job in the faction; a
     * job with no sites yields false.
     */
    private static boolean onTheClock(FactionStore store, String factionId, Member member, Job job) {
        for (JobSite site : JobSites.sitesOfJob(store, factionId, job.id())) {
            if (site.isClockedIn(member.uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offline members get no message, but the payment or refusal still stands.
     */
    private static void notifyPlayer(FactionStore store, Member member, Job job, boolean paid) {
        ServerPlayer online = store.server().getPlayerList().getPlayer(member.uuid());
        if (online == null) {
            return;
        }
        Component message = paid
                ? Msg.good("Salary: " + CisConfig.get().money(job.salary()) + " for " + job.title())
                : Msg.bad("Your faction could not pay your salary for " + job.title());
        Msg.tell(online, message);
    }
}

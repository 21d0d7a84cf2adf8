/*
 * Answers permission questions for faction actions, with permission level 2 acting as an operator
 * override. A member's effective permissions are those of their rank plus the grants of their job.
 * The checks that take a player consult these permissions or the rank order unless the player is
 * an operator. bypassing also requires an opt-in flag on the operator's stored profile.
 */
package com.teldatix.util;

import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;

import java.util.EnumSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class Perms {

    public static final int OP_LEVEL = 2;

    private Perms() {
    }

    public static boolean isOp(CommandSourceStack source) {
        return source.hasPermission(OP_LEVEL);
    }

    public static boolean isOp(ServerPlayer player) {
        return player.hasPermissions(OP_LEVEL);
    }

    /**
     * Returns false when the store is not loaded or the player has no known profile, so an
     * operator without a profile does not bypass.
     */
    public static boolean bypassing(ServerPlayer player) {
        if (!isOp(player)) {
            return false;
        }
        FactionStore store = FactionStore.get();
        if (store == null) {
            return false;
        }
        PlayerProfile profile = store.profileIfKnown(player.getUUID());
        return profile != null && profile.adminBypass();
    }

    /**
     * A member with no job, or with a job id the faction does not know, gets only the permissions
     * of their rank.
     */
    public static EnumSet<FactionPermission> effective(Faction faction, Member member) {
        EnumSet<FactionPermission> set = faction.permissionsOf(member.rank());
        Job job = faction.job(member.jobId());
        if (job != null) {
            set.addAll(job.grants());
        }
        return set;
    }

    public static boolean can(ServerPlayer player, Faction faction, FactionPermission permission) {
        if (isOp(player)) {
            return true;
        }
        Member member = faction.member(player.getUUID());
        return member != null && effective(faction, member).contains(permission);
    }

    /**
     * Unlike the player variant, this one applies no operator override, and a null member is
     * refused.
     */
    public static boolean can(Faction faction, Member member, FactionPermission permission) {
        return member != null && effective(faction, member).contains(permission);
    }

    public static boolean outranks(ServerPlayer actor, Faction faction, Member target) {
        if (isOp(actor)) {
            return true;
        }
        Member self = faction.member(actor.getUUID());
        return self != null && self.rank().outranks(target.rank());
    }

    /**
     * An operator gets the highest rank and a non-member the lowest. A member gets whatever
     * previous() returns for their own rank.
     */
    public static Rank maximumGrantable(ServerPlayer actor, Faction faction) {
        if (isOp(actor)) {
            return Rank.highest();
        }
        Member self = faction.member(actor.getUUID());
        return self == null ? Rank.lowest() : self.rank().previous();
    }
}

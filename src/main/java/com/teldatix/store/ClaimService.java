package com.teldatix.store;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Relation;
import com.teldatix.util.Perms;

import net.minecraft.server.level.ServerPlayer;

/**
 * Claiming, unclaiming and conquering chunks. Each operation answers with a {@link Result}; callers turn that
 * answer into messages.
 */
public final class ClaimService {

    /** Why a settlement came out the way it did - or that it did not come out at all. */
    public enum Result {
        OK("Claimed"),
        CONQUERED("Conquered"),
        UNCLAIMED("Released"),
        NO_FACTION("You are not in a faction"),
        NO_PERMISSION("Your rank may not do that"),
        ALREADY_YOURS("Your faction already owns this chunk"),
        OWNED_BY_OTHER("This chunk belongs to somebody else"),
        SERVER_LAND("This chunk is server land"),
        LIMIT_REACHED("Your faction has claimed all the land its tier allows"),
        NOT_CONNECTED("New claims have to touch land you already own"),
        DIMENSION_BLOCKED("Claiming is disabled in this dimension"),
        TOO_POOR("The treasury cannot cover the claim cost"),
        NOT_AT_WAR("You can only conquer land from a faction you are at war with"),
        NOT_BORDER("Only border chunks can be conquered"),
        PEACEFUL("That territory is protected as peaceful"),
        NO_WAR_POINTS("Your faction does not have enough war points"),
        NOT_CLAIMED("This chunk is unclaimed");

        private final String message;

        Result(String message) { this.message = message; }

        public String message() { return message; }

        /**
         * Only these three outcomes changed a claim; callers treat every other result as a
         * refusal.
         */
        public boolean success() { return this == OK || this == CONQUERED || this == UNCLAIMED; }
    }

    private ClaimService() {}

    // ---------------------------------------------------------------------------------------------------------
    //  Claiming and unclaiming one's own land
    // ---------------------------------------------------------------------------------------------------------

    public static Result claim(ServerPlayer player, String dimension, int cx, int cz) {
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        // A missing store is reported as NO_FACTION, since no membership can be looked up.
        if (store == null) return Result.NO_FACTION;
        Faction faction = store.factionOf(player.getUUID());
        if (faction == null) return Result.NO_FACTION;
        if (!Perms.can(player, faction, FactionPermission.CLAIM)) return Result.NO_PERMISSION;
        if (config.unclaimableDimensions.contains(dimension)) return Result.DIMENSION_BLOCKED;

        Claim existing = store.claimAt(dimension, cx, cz);
        if (existing != null) {
            // Faction ids are compared ignoring case, so "Ravens" and "ravens" count as the same
            // owner.
            if (faction.id().equalsIgnoreCase(existing.factionId())) return Result.ALREADY_YOURS;
            // Owned by somebody else - either server land or another owner's chunk.
            return existing.type().serverOwned() ? Result.SERVER_LAND : Result.OWNED_BY_OTHER;
        }
        // The limit is checked before any money is taken, so a refused claim costs nothing.
        if (store.claimCount(faction.id()) >= faction.maxClaims(config.claimsPerMember)) {
            return Result.LIMIT_REACHED;
        }
        // A faction's first claim is exempt, since it has no territory yet for the new chunk to
        // touch.
        if (config.claimsMustConnect && store.claimCount(faction.id()) > 0
                && !store.touchesTerritory(dimension, cx, cz, faction.id())) {
            return Result.NOT_CONNECTED;
        }
        // This runs last among the checks, so the treasury is only charged when the claim is going
        // to be stored. A cost of zero or less skips the charge.
        if (config.claimCost > 0L && !faction.withdraw(config.claimCost)) {
            return Result.TOO_POOR;
        }
        // The claiming player's name is recorded on the new claim.
        store.putClaim(Claim.faction(dimension, cx, cz, faction.id(), player.getGameProfile().getName()));
        return Result.OK;
    }

    /**
     * Unclaims a chunk. Players bypassing protection may release any claim. Personal land can be given up by
     * its owner; faction land by members of the owning faction holding the UNCLAIM permission. Server land
     * cannot be released otherwise.
     */
    public static Result unclaim(ServerPlayer player, String dimension, int cx, int cz) {
        FactionStore store = FactionStore.get();
        if (store == null) return Result.NO_FACTION;
        Claim claim = store.claimAt(dimension, cx, cz);
        if (claim == null) return Result.NOT_CLAIMED;

        // Bypass is checked before the claim type, so it also releases server land.
        if (Perms.bypassing(player)) {
            store.removeClaim(dimension, cx, cz);
            return Result.UNCLAIMED;
        }
        // Personal claims are checked against the owner's UUID alone; faction membership plays no
        // part.
        if (claim.type() == Claim.Type.PERSONAL) {
            if (!player.getUUID().equals(claim.ownerUuid())) return Result.OWNED_BY_OTHER;
            store.removeClaim(dimension, cx, cz);
            return Result.UNCLAIMED;
        }
        if (claim.type().serverOwned()) return Result.SERVER_LAND;

        Faction faction = store.factionOf(player.getUUID());
        // Having no faction, or belonging to a different one, both read as somebody else's land.
        if (faction == null || !faction.id().equalsIgnoreCase(claim.factionId())) {
            return Result.OWNED_BY_OTHER;
        }
        if (!Perms.can(player, faction, FactionPermission.UNCLAIM)) return Result.NO_PERMISSION;
        store.removeClaim(dimension, cx, cz);
        return Result.UNCLAIMED;
    }

    // ---------------------------------------------------------------------------------------------------------
    //  Conquest
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Takes a border chunk off an enemy faction. Requires the CONQUER permission, a WAR relation with the
     * defender, a non-peaceful defender, a chunk on the defender's border, enough war points and room under
     * the attacker's claim limit.
     */
    public static Result conquer(ServerPlayer player, String dimension, int cx, int cz) {
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) return Result.NO_FACTION;
        Faction attacker = store.factionOf(player.getUUID());
        if (attacker == null) return Result.NO_FACTION;
        if (!Perms.can(player, attacker, FactionPermission.CONQUER)) return Result.NO_PERMISSION;

        Claim claim = store.claimAt(dimension, cx, cz);
        if (claim == null) return Result.NOT_CLAIMED;
        // Only faction land can be conquered. Personal land reads as somebody else's, and every
        // other type reads as server land.
        if (claim.type() != Claim.Type.FACTION) {
            return claim.type() == Claim.Type.PERSONAL ? Result.OWNED_BY_OTHER : Result.SERVER_LAND;
        }

        Faction defender = store.faction(claim.factionId());
        // A claim whose faction no longer exists is removed and OK is returned. The chunk ends up
        // unclaimed rather than taken, and no war points are spent.
        if (defender == null) {               // orphaned claim - cleared away
            store.removeClaim(dimension, cx, cz);
            return Result.OK;
        }
        if (defender.id().equals(attacker.id())) return Result.ALREADY_YOURS;
        if (defender.flag(FactionFlag.PEACEFUL)) return Result.PEACEFUL;
        if (attacker.relationTo(defender.id()) != Relation.WAR) return Result.NOT_AT_WAR;
        if (!store.isBorderChunk(dimension, cx, cz, defender.id())) return Result.NOT_BORDER;
        if (attacker.warPoints() < config.conquerWarPointCost) return Result.NO_WAR_POINTS;
        if (store.claimCount(attacker.id()) >= attacker.maxClaims(config.claimsPerMember)) {
            return Result.LIMIT_REACHED;
        }

        // Points are only deducted after every check has passed. With a cost of 3, a faction
        // holding 5 points is left with 2.
        attacker.addWarPoints(-config.conquerWarPointCost);
        // The existing claim is given to the attacker and stored again at the same chunk, instead
        // of a new claim being created.
        claim.setFactionId(attacker.id());
        store.putClaim(claim);
        return Result.CONQUERED;
    }
}

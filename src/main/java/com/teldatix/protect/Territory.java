package com.teldatix.protect;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.Documents;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Visa;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Relation;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Perms;
import com.teldatix.util.Worlds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * The land-rules engine. Places with nothing claimed on them are wilderness. A
 * claim's type decides everything else.
 */
public final class Territory {

    /**
     * What a player is trying to do. Members are checked against the permission,
     * outsiders against the public flag.
     */
    public enum Action {
        BUILD(FactionPermission.BUILD, FactionFlag.PUBLIC_BUILD),
        INTERACT(FactionPermission.INTERACT, FactionFlag.PUBLIC_INTERACT),
        CONTAINER(FactionPermission.CONTAINERS, FactionFlag.PUBLIC_CONTAINERS);

        private final FactionPermission permission;
        private final FactionFlag publicFlag;

        Action(FactionPermission permission, FactionFlag publicFlag) {
            this.permission = permission;
            this.publicFlag = publicFlag;
        }

        public FactionPermission permission() {
            return permission;
        }

        public FactionFlag publicFlag() {
            return publicFlag;
        }
    }

    private Territory() {
    }

    /** The claim under a position, or null for wilderness. */
    public static Claim at(LevelAccessor level, BlockPos pos) {
        // Level accessors that are not a full Level have no dimension id to look up, so they count
        // as wilderness.
        if (!(level instanceof Level actual)) {
            return null;
        }
        return at(actual, new ChunkPos(pos));
    }

    /** The claim over a chunk in a dimension, or null for wilderness or when no store is loaded. */
    public static Claim at(Level level, ChunkPos chunk) {
        FactionStore store = FactionStore.get();
        return store == null ? null : store.claimAt(Worlds.dimensionId(level), chunk.x, chunk.z);
    }

    /** The claim under a player, if any. Null means wilderness. */
    public static Claim at(ServerPlayer player) {
        return at(player.level(), player.chunkPosition());
    }

    /** The faction that owns this claim, or null if it is not faction land. */
    public static Faction owner(Claim claim) {
        FactionStore store = FactionStore.get();
        if (store == null || claim == null || claim.factionId() == null) {
            return null;
        }
        return store.faction(claim.factionId());
    }

    /** Whether this player may perform this action in this claim. */
    public static boolean allows(ServerPlayer player, Claim claim, Action action) {
        // Bypass is checked before anything else, so it wins on every claim type, including
        // safezones.
        if (Perms.bypassing(player)) {
            return true;
        }
        // Wilderness has no owner to protect it, so every action is allowed there.
        if (claim == null) {
            return true;
        }
        return switch (claim.type()) {
            // Safezones allow only plain interaction. Building and opening containers are both
            // refused.
            case SAFEZONE -> action == Action.INTERACT;
            case WARZONE -> action != Action.BUILD;
            // Only the claim's owner may act on personal land, whatever the action. No flags or
            // permissions are consulted.
            case PERSONAL -> player.getUUID().equals(claim.ownerUuid());
            case FACTION -> factionAllows(player, claim, action);
        };
    }

    /**
     * Members need the named permission. Anyone else needs the public flag, or a
     * relation that grants land access.
     */
    private static boolean factionAllows(ServerPlayer player, Claim claim, Action action) {
        FactionStore store = FactionStore.get();
        Faction owner = owner(claim);
        // A faction claim whose faction is gone, or a missing store, leaves the land open rather
        // than locked.
        if (store == null || owner == null) {
            return true;
        }
        // Members never fall through to the public flags. A member without the permission is
        // refused even where outsiders are allowed by a public flag.
        if (owner.isMember(player.getUUID())) {
            return Perms.can(player, owner, action.permission());
        }
        if (owner.flag(action.publicFlag())) {
            return true;
        }
        // A player with no faction and no public flag to rely on is refused.
        Faction theirs = store.factionOf(player.getUUID());
        return theirs != null && owner.relationTo(theirs.id()).landAccess();
    }

    public static boolean allowsExplosions(Claim claim) {
        // Null maps to WARZONE, so wilderness gets warzone rules here and in the fire and mob
        // rules below. Explosions and fire spread are allowed there.
        return switch (claim == null ? Claim.Type.WARZONE : claim.type()) {
            case SAFEZONE, PERSONAL -> false;
            case WARZONE -> true;
            case FACTION -> {
                Faction owner = owner(claim);
                yield owner == null || owner.flag(FactionFlag.EXPLOSIONS);
            }
        };
    }

    public static boolean allowsFireSpread(Claim claim) {
        return switch (claim == null ? Claim.Type.WARZONE : claim.type()) {
            case SAFEZONE, PERSONAL -> false;
            case WARZONE -> true;
            case FACTION -> {
                Faction owner = owner(claim);
                yield owner == null || owner.flag(FactionFlag.FIRE_SPREAD);
            }
        };
    }

    public static boolean allowsMobSpawning(Claim claim) {
        return switch (claim == null ? Claim.Type.WARZONE : claim.type()) {
            case SAFEZONE -> false;
            // Unlike explosions and fire, mobs may spawn on personal land.
            case WARZONE, PERSONAL -> true;
            case FACTION -> {
                Faction owner = owner(claim);
                yield owner == null || owner.flag(FactionFlag.MOB_SPAWNING);
            }
        };
    }

    /**
     * The PvP decision. Faction membership and relations are checked first, then the
     * land the victim stands on.
     */
    public static boolean pvpAllowed(ServerPlayer attacker, ServerPlayer victim) {
        FactionStore store = FactionStore.get();
        // With no store loaded, PvP is allowed everywhere.
        if (store == null) {
            return true;
        }
        Faction attackerFaction = store.factionOf(attacker.getUUID());
        Faction victimFaction = store.factionOf(victim.getUUID());

        // Faction rules run before the land rules. A blocking relation, or a same-faction fight
        // with PVP off, is refused even in a warzone.
        if (attackerFaction != null && victimFaction != null) {
            if (attackerFaction.id().equals(victimFaction.id())) {
                if (!attackerFaction.flag(FactionFlag.PVP)) {
                    return false;
                }
            } else if (attackerFaction.relationTo(victimFaction.id()).pvpBlocked()) {
                return false;
            }
        }
        // A peaceful faction's members are protected on every kind of land, warzones included.
        if (victimFaction != null && victimFaction.flag(FactionFlag.PEACEFUL)) {
            return false;
        }

        // It is the victim's position that counts, not the attacker's.
        Claim claim = at(victim);
        if (claim == null) {
            return CisConfig.get().wildernessPvp;
        }
        return switch (claim.type()) {
            case SAFEZONE -> false;
            case WARZONE -> true;
            // Personal land follows the wilderness PvP setting.
            case PERSONAL -> CisConfig.get().wildernessPvp;
            case FACTION -> {
                Faction owner = owner(claim);
                if (owner == null) {
                    yield CisConfig.get().wildernessPvp;
                }
                // This runs before the hostility override, so a peaceful owner's land stays
                // PvP-free even against enemies.
                if (owner.flag(FactionFlag.PEACEFUL)) {
                    yield false;
                }
                // A hostile attacker may fight on the owner's land regardless of its PvP flag.
                if (attackerFaction != null && owner.relationTo(attackerFaction.id()).hostile()) {
                    yield true;
                }
                yield owner.flag(FactionFlag.PVP);
            }
        };
    }

    /** Outcome of a border control check. */
    public enum Entry {
        ALLOWED, DENIED_NO_PASSPORT, DENIED_INVALID_PASSPORT, DENIED_NO_VISA, DENIED_VISA_EXPIRED
    }

    /**
     * Border control. Faction land that opts in stops being freely enterable: you need
     * a valid passport, carried in the inventory, and a current visa. Members and OPs
     * are never stopped; allies and truces pass when the config allows it.
     */
    public static Entry mayEnter(ServerPlayer player, Claim claim) {
        FactionStore store = FactionStore.get();
        // Only faction claims can run border control. Wilderness, safezones, warzones and personal
        // land are always enterable.
        if (store == null || claim == null || claim.type() != Claim.Type.FACTION) {
            return Entry.ALLOWED;
        }
        Faction owner = owner(claim);
        if (owner == null || !owner.flag(FactionFlag.BORDER_CONTROL)) {
            return Entry.ALLOWED;
        }
        if (Perms.isOp(player) || owner.isMember(player.getUUID())) {
            return Entry.ALLOWED;
        }
        Faction theirs = store.factionOf(player.getUUID());
        // Players without a faction never get the ally or truce pass.
        if (theirs != null && CisConfig.get().allyBypassBorderControl) {
            Relation relation = owner.relationTo(theirs.id());
            if (relation == Relation.ALLY || relation == Relation.TRUCE) {
                return Entry.ALLOWED;
            }
        }

        // The order of these checks decides which reason is reported. A passport that exists but
        // is not carried reports the same "no passport" as none at all.
        PassportRecord passport = store.passportOf(player.getUUID());
        if (passport == null) {
            return Entry.DENIED_NO_PASSPORT;
        }
        if (!passport.valid()) {
            return Entry.DENIED_INVALID_PASSPORT;
        }
        if (!Documents.carryingPassport(player, passport.serial())) {
            return Entry.DENIED_NO_PASSPORT;
        }
        // Visas are issued per faction, keyed by the owner's id. Read from the map, as visa() hides
        // an expired one.
        Visa visa = passport.visaMap().get(owner.id());
        if (visa == null) {
            return Entry.DENIED_NO_VISA;
        }
        if (visa.expired()) {
            return Entry.DENIED_VISA_EXPIRED;
        }
        return Entry.ALLOWED;
    }

    public static String describe(Entry entry) {
        return switch (entry) {
            case ALLOWED -> "Cleared";
            case DENIED_NO_PASSPORT -> "You need to be carrying a valid passport";
            case DENIED_INVALID_PASSPORT -> "Your passport is revoked or expired";
            case DENIED_NO_VISA -> "You have no visa for this territory";
            case DENIED_VISA_EXPIRED -> "Your visa for this territory has expired";
        };
    }

    /** Human readable label for a claim, for HUDs and titles. Null is wilderness. */
    public static MutableComponent label(Claim claim, ServerPlayer viewer) {
        // Wilderness shares the WARZONE branch through the null mapping. The inner null test tells
        // the two apart.
        return switch (claim == null ? Claim.Type.WARZONE : claim.type()) {
            case WARZONE -> {
                if (claim == null) {
                    yield Component.literal("Wilderness").withStyle(ChatFormatting.DARK_GREEN);
                }
                yield Component.literal("Warzone").withStyle(ChatFormatting.DARK_RED);
            }
            case SAFEZONE -> Component.literal("Safezone").withStyle(ChatFormatting.GOLD);
            case PERSONAL -> Component.literal(
                    claim.ownerName() == null ? "Private land" : claim.ownerName())
                    .withStyle(ChatFormatting.AQUA);
            case FACTION -> {
                Faction owner = owner(claim);
                if (owner == null) {
                    yield Component.literal("Abandoned land").withStyle(ChatFormatting.DARK_GRAY);
                }
                yield Component.literal(owner.displayName()).withStyle(relationColor(owner, viewer));
            }
        };
    }

    /**
     * Members see green, and players without a faction see the neutral colour. With no store or
     * viewer, the faction's own colour is used.
     */
    public static ChatFormatting relationColor(Faction owner, ServerPlayer viewer) {
        FactionStore store = FactionStore.get();
        if (store == null || viewer == null) {
            return owner.chatColor();
        }
        if (owner.isMember(viewer.getUUID())) {
            return ChatFormatting.GREEN;
        }
        Faction theirs = store.factionOf(viewer.getUUID());
        return theirs == null ? Relation.NEUTRAL.color() : owner.relationTo(theirs.id()).color();
    }
}

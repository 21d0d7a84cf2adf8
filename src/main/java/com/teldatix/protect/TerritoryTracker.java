/*
 * Tracks each online player's movement from the server tick and runs the other periodic jobs.
 * Every 5 ticks, each player whose chunk changed goes through autoclaim, then the border check in
 * Territory.mayEnter, then either pushback to the last safe spot or the territory-change banner
 * and passport stamps. Home warps are queued by queueWarp and counted down by tickWarps on every
 * tick; moving cancels them. All per-player state lives in static maps keyed by UUID; only the
 * tick counter belongs to the instance.
 */
package com.teldatix.protect;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Stamp;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.Home;
import com.teldatix.model.PlayerProfile;
import com.teldatix.store.ClaimService;
import com.teldatix.store.FactionStore;
import com.teldatix.store.Payroll;
import com.teldatix.util.Msg;
import com.teldatix.util.Worlds;
import com.teldatix.war.WarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Everything that happens as a player moves through the world, in one place.
 *
 * It watches chunk crossings, announces territory changes, runs autoclaim and
 * enforces border control: when a player walks into land they are not allowed into,
 * they are moved back to where they were. Home warps are also a tick job, because a
 * delayed teleport needs somebody to count the ticks and notice movement.
 */
public final class TerritoryTracker {

    /**
     * 20 ticks per second times 60; turns configured minute intervals into tick counts, so 5
     * minutes becomes 6000 ticks.
     */
    private static final long TICKS_PER_MINUTE = 20 * 60;
    /**
     * Throttles only the border-denial messages and stamps; the pushback itself still happens on
     * every denied check.
     */
    private static final long DENY_MESSAGE_COOLDOWN_MS = 4_000;

    /**
     * Key is "dimension:x:z". A match skips all tracking work, so removing an entry forces the
     * next check to re-evaluate that player.
     */
    private static final Map<UUID, String> lastChunk = new HashMap<>();
    /**
     * Holds the territoryId last entered, so banners fire on crossings between territories rather
     * than on every chunk.
     */
    private static final Map<UUID, String> lastTerritory = new HashMap<>();
    // Last position where the player was allowed to stand. Pushback teleports them here.
    private static final Map<UUID, SafeSpot> safeSpots = new HashMap<>();
    /**
     * Wall-clock time of the last denial message, compared against DENY_MESSAGE_COOLDOWN_MS.
     */
    private static final Map<UUID, Long> lastDenyAt = new HashMap<>();
    /**
     * Pending home warps, counted down and removed by tickWarps.
     */
    private static final Map<UUID, Warp> warps = new HashMap<>();
    /**
     * Wall-clock time after which the player may warp again; set on arrival by performWarp.
     */
    private static final Map<UUID, Long> warpReadyAt = new HashMap<>();

    /**
     * Advances only on ticks where a store is loaded, so every modulo schedule below pauses while
     * no store exists.
     */
    private long ticks;

    /** Drives movement tracking, warps, war ticks, payroll and autosave. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        FactionStore store = FactionStore.get();
        if (store == null) {
            return;
        }
        MinecraftServer server = event.getServer();
        ticks++;

        // At 20 ticks per second this checks four times a second, so a fast player can pass
        // through chunks between checks without them being evaluated.
        if (ticks % 5 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                trackMovement(store, player);
            }
        }
        if (!warps.isEmpty()) {
            tickWarps(server);
        }

        if (ticks % 20 == 0) {
            WarManager.tick(server, store);
        }

        CisConfig config = CisConfig.get();
        // The interval > 0 test keeps the modulo from dividing by zero; a 30 minute interval fires
        // whenever ticks is a multiple of 36000.
        if (config.payrollIntervalMinutes > 0 && ticks % (config.payrollIntervalMinutes * TICKS_PER_MINUTE) == 0) {
            Payroll.run(store);
        }
        if (config.autoSaveMinutes > 0 && ticks % (config.autoSaveMinutes * TICKS_PER_MINUTE) == 0) {
            store.save(false);
        }
    }

    private void trackMovement(FactionStore store, ServerPlayer player) {
        UUID uuid = player.getUUID();
        String dimension = Worlds.dimensionId(player.level());
        ChunkPos chunk = player.chunkPosition();
        // The dimension is part of the key, so the same chunk coordinates in another dimension
        // count as a change.
        String chunkKey = dimension + ":" + chunk.x + ":" + chunk.z;
        // On a player's first check the map has no entry, the comparison fails and tracking
        // proceeds.
        if (chunkKey.equals(lastChunk.get(uuid))) {
            return;
        }
        lastChunk.put(uuid, chunkKey);

        Claim claim = store.claimAt(dimension, chunk.x, chunk.z);
        PlayerProfile profile = store.profile(player);

        // Autoclaim runs first and the claim is read again, so the border check and banner see a
        // chunk claimed just now.
        if (profile.autoClaim()) {
            autoClaim(store, player, dimension, chunk);
            claim = store.claimAt(dimension, chunk.x, chunk.z);
        }

        String territoryId = territoryId(claim);
        String previousTerritory = lastTerritory.get(uuid);
        // A null previous territory counts as a change, so a player's first check always produces
        // a banner.
        boolean changedTerritory = !territoryId.equals(previousTerritory);

        Territory.Entry entry = Territory.mayEnter(player, claim);
        // A denied player gets no safe spot and no banner. lastChunk is already set, so without
        // pushback they are not checked again until they change chunk.
        if (entry != Territory.Entry.ALLOWED) {
            denyEntry(store, player, claim, entry);
            return;
        }
        // Safe spots are recorded only at chunk crossings, so the spot is where the player stood
        // when first seen in an allowed chunk.
        safeSpots.put(uuid, SafeSpot.of(player));
        if (changedTerritory) {
            lastTerritory.put(uuid, territoryId);
            onTerritoryChanged(store, player, profile, claim, previousTerritory);
        }
    }

    private void autoClaim(FactionStore store, ServerPlayer player, String dimension, ChunkPos chunk) {
        ClaimService.Result result = ClaimService.claim(player, dimension, chunk.x, chunk.z);
        // ALREADY_YOURS is silent; any other failure switches autoclaim off so it does not retry
        // on every chunk.
        if (result == ClaimService.Result.OK) {
            Msg.actionBar(player, Component.literal("Claimed " + chunk.x + ", " + chunk.z).withStyle(ChatFormatting.GREEN));
        } else if (result != ClaimService.Result.ALREADY_YOURS) {
            store.profile(player).setAutoClaim(false);
            Msg.tell(player, Msg.warn("Autoclaim stopped: " + result.message()));
        }
    }

    private void onTerritoryChanged(FactionStore store, ServerPlayer player, PlayerProfile profile,
                                    Claim claim, String previousTerritory) {
        // Needs both the server-wide setting and the player's own preference.
        if (CisConfig.get().territoryMessages && profile.territoryMessages()) {
            MutableComponent banner = Component.literal("Entering ").withStyle(ChatFormatting.YELLOW)
                    .append(Territory.label(claim, player))
                    .append(Component.literal(claim == null ? "" : " territory").withStyle(ChatFormatting.YELLOW));
            if (claim != null && claim.label() != null) {
                banner.append(Component.literal(" - " + claim.label()).withStyle(ChatFormatting.GRAY));
            }
            Msg.actionBar(player, banner);
        }

        // Null for wilderness and for claims without a faction id or whose faction is gone.
        Faction owner = Territory.owner(claim);
        if (owner != null) {
            if (!owner.isMember(player.getUUID()) && owner.flag(FactionFlag.ANNOUNCE_ENTRY)
                    && CisConfig.get().announceEntryToOwners) {
                store.messageFaction(owner, Msg.info(player.getGameProfile().getName() + " entered your territory"));
            }
            // Membership is not checked here; stampPassport only filters on the config and the
            // faction's border control flag.
            stampPassport(store, player, owner, Stamp.Kind.ENTRY);
        }
        // Recovers the faction id from the territoryId format, so "faction:abc" yields "abc".
        if (previousTerritory != null && previousTerritory.startsWith("faction:")) {
            Faction previous = store.faction(previousTerritory.substring("faction:".length()));
            if (previous != null && !previous.isMember(player.getUUID())) {
                stampPassport(store, player, previous, Stamp.Kind.EXIT);
            }
        }
    }

    private void denyEntry(FactionStore store, ServerPlayer player, Claim claim, Territory.Entry entry) {
        UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long last = lastDenyAt.get(uuid);
        // With a denial at 10000 ms, one at 13000 ms stays silent (3000 is not over 4000) and one
        // at 14500 ms is announced.
        if (last == null || now - last > DENY_MESSAGE_COOLDOWN_MS) {
            lastDenyAt.put(uuid, now);
            Faction owner = Territory.owner(claim);
            Msg.tell(player, Msg.bad("Border control: " + Territory.describe(entry)));
            if (owner != null) {
                Msg.tell(player, Msg.info("Ask ")
                        .append(Component.literal(owner.displayName()).withStyle(owner.chatColor()))
                        .append(Component.literal(" for a visa: /passport visa request " + owner.id())
                                .withStyle(ChatFormatting.DARK_GRAY)));
                stampPassport(store, player, owner, Stamp.Kind.DENIED);
                if (owner.flag(FactionFlag.ANNOUNCE_ENTRY)) {
                    store.messageFaction(owner, Msg.warn(player.getGameProfile().getName()
                            + " was turned away at the border"));
                }
            }
        }

        if (!CisConfig.get().borderControlPushback) {
            return;
        }
        SafeSpot spot = safeSpots.get(uuid);
        // Nowhere safe recorded, so the player stays where they are.
        if (spot == null) {
            return;
        }
        // Floor then shift by 4 gives the chunk coordinate: x of -0.5 floors to -1 and lands in
        // chunk -1; 31.9 floors to 31 and lands in chunk 1.
        Claim spotClaim = store.claimAt(spot.dimension, Mth.floor(spot.x) >> 4, Mth.floor(spot.z) >> 4);
        // Claims, visas or flags may have changed since the spot was recorded; a spot that is now
        // denied is dropped so it is never reused.
        if (Territory.mayEnter(player, spotClaim) != Territory.Entry.ALLOWED) {
            safeSpots.remove(uuid);
            return;
        }
        // If the dimension is not loaded there is no teleport and lastChunk is kept.
        ServerLevel level = Worlds.level(player.getServer(), spot.dimension);
        if (level != null) {
            Worlds.teleport(player, level, spot.x, spot.y, spot.z, spot.yaw, spot.pitch);
            // Forget the chunk so the next movement check re-evaluates the new position.
            lastChunk.remove(uuid);
        }
    }

    /** Stamps the player's passport for this faction when auto stamping is on and the faction runs border control. */
    private void stampPassport(FactionStore store, ServerPlayer player, Faction faction, Stamp.Kind kind) {
        // Nothing is stamped without a passport record either.
        if (!CisConfig.get().autoStampPassports || !faction.flag(FactionFlag.BORDER_CONTROL)) {
            return;
        }
        PassportRecord passport = store.passportOf(player.getUUID());
        if (passport == null) {
            return;
        }
        // The stamp stores the faction's id and current display name; markDirty lets the next save
        // persist it.
        passport.stamp(new Stamp(kind, faction.id(), faction.displayName(), ""));
        store.markDirty();
    }

    /**
     * Each faction and each personal owner gets its own id, but every safezone shares one id and
     * every warzone another, so moving between two safezone claims shows no banner.
     */
    private static String territoryId(Claim claim) {
        if (claim == null) {
            return "wilderness";
        }
        return switch (claim.type()) {
            case FACTION -> "faction:" + claim.factionId();
            case PERSONAL -> "personal:" + claim.ownerUuid();
            case SAFEZONE -> "safezone";
            case WARZONE -> "warzone";
        };
    }

    /**
     * Queues a warp to a home after the configured delay; moving cancels it. Returns
     * false while the player is still on cooldown.
     */
    public static boolean queueWarp(ServerPlayer player, Home home) {
        UUID uuid = player.getUUID();
        Long ready = warpReadyAt.get(uuid);
        long now = System.currentTimeMillis();
        if (ready != null && ready > now) {
            // Seconds round up: 2500 ms or 2000 ms left both read as 3s.
            Msg.tell(player, Msg.warn("You can warp again in " + ((ready - now) / 1000 + 1) + "s"));
            return false;
        }
        int delay = CisConfig.get().homeTeleportDelaySeconds;
        // Delay is converted to ticks, so 3 seconds gives 60; the start position is kept for the
        // movement check.
        Warp warp = new Warp(home, delay * 20, player.position().x, player.position().y, player.position().z);
        // A zero or negative delay teleports at once, skipping the queue; the cooldown still
        // starts.
        if (delay <= 0) {
            performWarp(player.getServer(), player, warp);
            return true;
        }
        // Replaces any warp already pending for this player.
        warps.put(uuid, warp);
        Msg.tell(player, Msg.info("Warping to " + home.name() + " in " + delay + "s. Do not move."));
        return true;
    }

    /**
     * Drops a pending warp silently; the cooldown is untouched.
     */
    public static void cancelWarp(ServerPlayer player) {
        warps.remove(player.getUUID());
    }

    private void tickWarps(MinecraftServer server) {
        // removeIf drops finished, cancelled and offline entries in one pass; performWarp does not
        // touch warps, so the iteration is not disturbed.
        warps.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Players who went offline lose their pending warp.
            if (player == null) {
                return true;
            }
            Warp warp = entry.getValue();
            // A squared distance over 1.0 means more than one block from the start in any
            // direction, vertical included.
            if (player.position().distanceToSqr(warp.startX, warp.startY, warp.startZ) > 1.0) {
                Msg.tell(player, Msg.bad("Warp cancelled, you moved."));
                return true;
            }
            // Pre-decrement: a warp queued with 60 ticks fires on the 60th tickWarps call.
            if (--warp.ticksLeft > 0) {
                return false;
            }
            performWarp(server, player, warp);
            return true;
        });
    }

    private static void performWarp(MinecraftServer server, ServerPlayer player, Warp warp) {
        Home home = warp.home;
        ServerLevel level = Worlds.level(server, home.dimension());
        // A failed warp sets no cooldown, so the player can retry at once.
        if (level == null) {
            Msg.tell(player, Msg.bad("That home is in a dimension that is not loaded."));
            return;
        }
        Worlds.teleport(player, level, home.x(), home.y(), home.z(), home.yaw(), home.pitch());
        // The cooldown is counted from arrival, not from the request.
        warpReadyAt.put(player.getUUID(), System.currentTimeMillis()
                + CisConfig.get().homeTeleportCooldownSeconds * 1_000L);
        // Forces the next movement check to evaluate the destination, including border control
        // there.
        lastChunk.remove(player.getUUID());
        Msg.tell(player, Msg.good("Welcome to " + home.name() + "."));
    }

    /**
     * The only mutable field is the countdown, decremented by tickWarps.
     */
    private static final class Warp {
        private final Home home;
        private int ticksLeft;
        private final double startX;
        private final double startY;
        private final double startZ;

        private Warp(Home home, int ticksLeft, double startX, double startY, double startZ) {
            this.home = home;
            this.ticksLeft = ticksLeft;
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
        }
    }

    /**
     * Stores the dimension id and exact position and rotation; the chunk is derived again when the
     * spot is used.
     */
    private static final class SafeSpot {
        private final String dimension;
        private final double x;
        private final double y;
        private final double z;
        private final float yaw;
        private final float pitch;

        private SafeSpot(String dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        private static SafeSpot of(ServerPlayer player) {
            return new SafeSpot(Worlds.dimensionId(player.level()), player.getX(), player.getY(),
                    player.getZ(), player.getYRot(), player.getXRot());
        }
    }
}

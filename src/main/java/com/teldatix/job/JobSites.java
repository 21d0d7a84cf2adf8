/*
 * Static helpers that tie job stations to the faction store, the item and block registries and
 * player inventories. Lookups return null when a station, faction, job or registry id is not
 * found. The actions (register, remove, clock and deliver) fetch the store again, return an
 * Outcome instead of throwing, and stop early when faction data is not loaded. deliver checks
 * membership, the job, the clock-in, the order, the item and the held count before any money or
 * items move. It then withdraws pay from the treasury, takes the items, pays the worker and
 * updates station experience and totals.
 */
package com.teldatix.job;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.WorkOrder;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Outcome;
import com.teldatix.util.Perms;
import com.teldatix.util.Worlds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lookups and operations for job stations: which job a block belongs to,
 * checking whether items are installed on this server, and the
 * deliver loop a worker runs against a station.
 */
public final class JobSites {

    private JobSites() {
    }

    /** The station at a world position, or null. */
    public static JobSite at(FactionStore store, Level level, BlockPos pos) {
        // Builds the key exactly as JobSite.key does, so stations stored by register are found
        // again here.
        return store.jobSite(JobSite.key(Worlds.dimensionId(level), pos));
    }

    /** The job definition a station posts, or null if it no longer exists. */
    public static Job jobOf(FactionStore store, JobSite site) {
        Faction faction = store.faction(site.factionId());
        // Null when the owning faction is gone or the job has been removed from it.
        return faction == null ? null : faction.job(site.jobId());
    }

    /** Resolve a registry id, or null when that item is not installed. */
    public static Item item(String id) {
        // tryParse gives null for badly formed ids, and the containsKey check turns unknown ids
        // into null instead of a registry lookup.
        ResourceLocation key = id == null ? null : ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) {
            return null;
        }
        return BuiltInRegistries.ITEM.get(key);
    }

    public static boolean blockExists(String id) {
        ResourceLocation key = id == null ? null : ResourceLocation.tryParse(id);
        return key != null && BuiltInRegistries.BLOCK.containsKey(key);
    }

    /** Registry id of the block at a position. */
    public static String blockIdOf(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // A block with no registry key is reported as air, which register then rejects.
        return key == null ? "minecraft:air" : key.toString();
    }

    // ---------------------------------------------------------- Actions

    /** Register a station. The block has to be on land the faction has claimed. */
    public static Outcome register(ServerPlayer player, Job job, BlockPos pos) {
        FactionStore store = FactionStore.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction faction = store.factionOf(player.getUUID());
        if (faction == null) {
            return Outcome.fail("You are not in a faction");
        }
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            return Outcome.fail("Your rank cannot build job stations");
        }
        String dimension = Worlds.dimensionId(player.level());
        ChunkPos chunk = new ChunkPos(pos);
        // The claim is looked up for the chunk holding the block. It must be a FACTION claim whose
        // owner matches the player's faction, ignoring case.
        Claim claim = store.claimAt(dimension, chunk.x, chunk.z);
        if (claim == null || claim.type() != Claim.Type.FACTION || !faction.id().equalsIgnoreCase(claim.factionId())) {
            return Outcome.fail("A job station has to stand on land your faction owns");
        }
        // Only one station may exist per block position.
        if (store.jobSite(JobSite.key(dimension, pos)) != null) {
            return Outcome.fail("That block is already a job station");
        }
        String blockId = blockIdOf(player.level(), pos);
        if (blockId.equals("minecraft:air")) {
            return Outcome.fail("Look at a solid block to make it a station");
        }
        // A job with no station block can be built on any block. Otherwise the block id must
        // match, ignoring case.
        if (job.stationBlock() != null && !job.stationBlock().equalsIgnoreCase(blockId)) {
            return Outcome.fail(job.title() + " has to be built on " + job.stationBlock());
        }

        // The creator is stored by profile name, not by UUID.
        JobSite site = new JobSite(faction.id(), job.id(), dimension, pos, blockId, player.getGameProfile().getName());
        site.setName(job.title());
        store.putJobSite(site);
        store.messageFaction(faction, Msg.good(player.getGameProfile().getName() + " opened a " + job.title()
                + " station at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "."));
        return Outcome.ok("Station registered. Right click the block to work there.");
    }

    /** A member allowed to manage jobs can close a station. */
    public static Outcome remove(ServerPlayer player, JobSite site) {
        FactionStore store = FactionStore.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction faction = store.faction(site.factionId());
        // When the owning faction no longer exists, the station is removed without any permission
        // check.
        if (faction == null) {
            // Faction is gone, so the station should be too.
            store.removeJobSite(site.key());
            return Outcome.ok("Station removed.");
        }
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            return Outcome.fail("Your rank cannot close job stations");
        }
        store.removeJobSite(site.key());
        return Outcome.ok("Station closed.");
    }

    /** Clock a member in or out. */
    public static Outcome clock(ServerPlayer player, JobSite site, boolean in) {
        FactionStore store = FactionStore.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction faction = store.faction(site.factionId());
        // Only members of the station's own faction get past this point.
        if (faction == null || !faction.isMember(player.getUUID())) {
            return Outcome.fail("Only members of " + site.factionId() + " can work here");
        }
        Member member = faction.member(player.getUUID());
        Job job = faction.job(site.jobId());
        if (job == null) {
            return Outcome.fail("The job this station belongs to no longer exists");
        }
        if (in) {
            // Clocking in needs the member's job id to match the station's job. Clocking out has
            // no such check, so a member whose job has changed can still clock out.
            if (!job.id().equalsIgnoreCase(member.jobId())) {
                return Outcome.fail("You are not employed as " + job.title()
                        + ". Ask for /job assign " + player.getGameProfile().getName() + " " + job.id());
            }
            site.clockIn(player.getUUID());
            // The store is marked dirty so the changed worker list gets saved.
            store.markDirty();
            return Outcome.ok("Clocked in at " + site.name() + ".");
        }
        site.clockOut(player.getUUID());
        store.markDirty();
        return Outcome.ok("Clocked out.");
    }

    /**
     * Take a delivery. The worker hands items over, the faction treasury pays
     * for them and the station earns experience.
     */
    public static Outcome deliver(ServerPlayer player, JobSite site, int orderIndex) {
        FactionStore store = FactionStore.get();
        CisConfig config = CisConfig.get();
        if (store == null) {
            return Outcome.fail("Faction data is not loaded");
        }
        Faction faction = store.faction(site.factionId());
        if (faction == null || !faction.isMember(player.getUUID())) {
            return Outcome.fail("Only members of this faction can work here");
        }
        Job job = faction.job(site.jobId());
        if (job == null) {
            return Outcome.fail("The job this station belongs to no longer exists");
        }
        if (!site.isClockedIn(player.getUUID())) {
            return Outcome.fail("Clock in first");
        }
        WorkOrder order = job.order(orderIndex);
        if (order == null) {
            return Outcome.fail("That work order does not exist");
        }
        Item item = item(order.itemId());
        if (item == null) {
            return Outcome.fail("The item this order asks for is not installed on this server");
        }
        // Counts the item across the whole inventory, and fails before any money or items move.
        if (count(player, item) < order.count()) {
            return Outcome.fail("You need " + order.label());
        }

        // Base pay times the level multiplier, rounded. For example, base 25 at level 3 (1.4)
        // gives 35.
        long pay = Math.round(order.pay() * site.payMultiplier());
        // The treasury is charged before any items are taken, so a failed withdrawal leaves the
        // inventory untouched. When pay is zero the treasury is skipped entirely.
        if (pay > 0 && !faction.withdraw(pay)) {
            return Outcome.fail("The treasury cannot cover " + config.money(pay));
        }
        // After the count check above, this removes exactly order.count() items.
        consume(player, item, order.count());
        PlayerProfile profile = store.profile(player);
        profile.give(pay);

        // The level-up flag is taken from addXp here and reported to the faction after saving.
        boolean levelled = site.addXp(order.xp());
        site.recordDelivery(pay);
        Member member = faction.member(player.getUUID());
        if (member != null) {
            // Contribution grows by the number of items delivered, not by the money paid.
            member.addContribution(order.count());
        }
        store.markDirty();

        if (levelled) {
            store.messageFaction(faction, Msg.good(site.name() + " reached level " + site.level()
                    + ". Work there now pays " + Math.round(site.payMultiplier() * 100) + "%."));
        }
        return Outcome.ok("Delivered " + order.label() + " for " + config.money(pay) + ".");
    }

    // ---------------------------------------------------------- Inventory

    public static int count(ServerPlayer player, Item item) {
        Inventory inventory = player.getInventory();
        int total = 0;
        // Scans every slot the inventory reports, adding up the stack sizes of matching items.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public static void consume(ServerPlayer player, Item item, int amount) {
        Inventory inventory = player.getInventory();
        int left = amount;
        // Takes from slots in order and stops once the amount is met. If fewer items are held, it
        // takes all of them and stops at the end.
        for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }
    }

    /** Stations a faction runs for one job. */
    public static List<JobSite> sitesOfJob(FactionStore store, String factionId, String jobId) {
        List<JobSite> out = new ArrayList<>();
        for (JobSite site : store.jobSitesOf(factionId)) {
            // The job id is matched ignoring case, the same way the other job checks here compare
            // ids.
            if (site.jobId().equalsIgnoreCase(jobId)) {
                out.add(site);
            }
        }
        return out;
    }
}

/*
 * A stored record of one job station: its owning faction, job id, dimension and block coordinates,
 * block id, experience, pay total, delivery count and the list of clocked-in workers as UUID
 * strings. The level is worked out from experience in steps of 150 and capped at 5, and the pay
 * multiplier is worked out from the level. Workers are added only once, and workers() replaces a
 * null list before use.
 */
package com.teldatix.job;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * One job station a faction has placed in the world. Right clicking its block
 * is how a worker clocks in and delivers a work order.
 *
 * The level is derived from accumulated experience.
 */
public final class JobSite {

    public static final int MAX_LEVEL = 5;

    private static final int XP_PER_LEVEL = 150;

    private String factionId;
    private String jobId;
    private String dimension;
    /**
     * Coordinates are kept as plain ints, and pos() builds a new BlockPos from them on each call.
     */
    private int x;
    private int y;
    private int z;
    private String blockId;
    private String name;
    private int xp;
    private long totalPaid;
    private int deliveries;
    private long createdAt;
    private String createdBy;
    /**
     * Holds UUID strings, not UUID objects. It is compared by text in isClockedIn.
     */
    private List<String> workers = new ArrayList<>();

    JobSite() {
    }

    public JobSite(String factionId, String jobId, String dimension, BlockPos pos, String blockId, String createdBy) {
        this.factionId = factionId;
        this.jobId = jobId;
        this.dimension = dimension;
        this.x = pos.getX();
        this.y = pos.getY();
        this.z = pos.getZ();
        this.blockId = blockId;
        this.createdBy = createdBy;
        // Creation time in milliseconds since the epoch.
        this.createdAt = System.currentTimeMillis();
    }

    /** The map key for a station at a position. */
    public static String key(String dimension, BlockPos pos) {
        // Joins the dimension id and the coordinates with colons, so every lookup must build the
        // key the same way to find the station.
        return dimension + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
    }

    public String key() {
        return key(dimension, pos());
    }

    public String factionId() {
        return factionId;
    }

    public String jobId() {
        return jobId;
    }

    public String dimension() {
        return dimension;
    }

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public String blockId() {
        return blockId;
    }

    public String name() {
        // Falls back to "Job station" when no name is set or the name is empty.
        return name == null || name.isEmpty() ? "Job station" : name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int xp() {
        return xp;
    }

    public int level() {
        // 1 + xp / 150, capped at 5. For example, xp 0 and xp 149 give level 1, xp 150 gives level
        // 2, and xp 600 or more gives level 5.
        return Math.min(MAX_LEVEL, 1 + xp / XP_PER_LEVEL);
    }

    public int xpIntoLevel() {
        // At the top level this reports a full 150, otherwise the remainder. For example, xp 320
        // is level 3 with 20 into the level.
        return level() >= MAX_LEVEL ? XP_PER_LEVEL : xp % XP_PER_LEVEL;
    }

    public int xpPerLevel() {
        return XP_PER_LEVEL;
    }

    /** Add experience. Returns true when this gained a level. */
    public boolean addXp(int amount) {
        int before = level();
        // Negative amounts add nothing. For example, going from 140 to 160 moves the level from 1
        // to 2, so this returns true.
        this.xp += Math.max(0, amount);
        return level() > before;
    }

    /** Pay multiplier from level: 100%, 120%, 140%, ... up to 180%. */
    public double payMultiplier() {
        // Adds 0.2 per level above 1, so level 1 gives 1.0 and level 5 gives 1.8.
        return 1.0 + 0.20 * (level() - 1);
    }

    public long totalPaid() {
        return totalPaid;
    }

    public int deliveries() {
        return deliveries;
    }

    public void recordDelivery(long paid) {
        this.totalPaid += paid;
        this.deliveries++;
    }

    public long createdAt() {
        return createdAt;
    }

    public String createdBy() {
        return createdBy;
    }

    public List<String> workers() {
        if (workers == null) {
            workers = new ArrayList<>();
        }
        return workers;
    }

    public boolean isClockedIn(UUID player) {
        return workers().contains(player.toString());
    }

    public void clockIn(UUID player) {
        // A second clock-in by the same player adds no duplicate entry.
        if (!isClockedIn(player)) {
            workers().add(player.toString());
        }
    }

    public void clockOut(UUID player) {
        workers().remove(player.toString());
    }
}

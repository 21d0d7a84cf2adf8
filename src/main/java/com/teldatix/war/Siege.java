/*
 * Tracks a siege of one chunk in a war: its sides, location, whether it targets a capital, and
 * tick progress toward a required total. advance moves progress in either direction and clamps it
 * between zero and the requirement, so complete and collapsed are its two end states. percent,
 * progressBar and shouldAnnounce turn progress into display forms, and shouldAnnounce remembers
 * the quarter it last reported.
 */
package com.teldatix.war;

public final class Siege {

    private final String warKey;
    private final String attackerId;
    private final String defenderId;
    private final String dimension;
    private final int chunkX;
    private final int chunkZ;
    private final boolean capital;
    private final String startedBy;
    private final long startedAt;
    private final int requiredTicks;
    private int progressTicks;
    private boolean contested;
    /**
     * -1 matches no real quarter, so the first shouldAnnounce call reports.
     */
    private int announcedQuarter = -1;

    public Siege(String warKey, String attackerId, String defenderId, String dimension,
                 int chunkX, int chunkZ, boolean capital, String startedBy, int requiredTicks) {
        this.warKey = warKey;
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.dimension = dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.capital = capital;
        this.startedBy = startedBy;
        // The floor of 20 ticks also keeps the divisions in percent and progressBar away from
        // zero.
        this.requiredTicks = Math.max(20, requiredTicks);
        this.startedAt = System.currentTimeMillis();
    }

    public String warKey() {
        return warKey;
    }

    public String attackerId() {
        return attackerId;
    }

    public String defenderId() {
        return defenderId;
    }

    public String dimension() {
        return dimension;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    public boolean capital() {
        return capital;
    }

    public String startedBy() {
        return startedBy;
    }

    public long startedAt() {
        return startedAt;
    }

    public int progressTicks() {
        return progressTicks;
    }

    public int requiredTicks() {
        return requiredTicks;
    }

    public boolean contested() {
        return contested;
    }

    public void setContested(boolean contested) {
        this.contested = contested;
    }

    /**
     * Negative ticks drain progress. With 200 required and 190 done, advance(30) stops at 200, and
     * advance(-250) stops at 0.
     */
    public void advance(int ticks) {
        this.progressTicks = Math.max(0, Math.min(requiredTicks, progressTicks + ticks));
    }

    public boolean complete() {
        return progressTicks >= requiredTicks;
    }

    /**
     * Also true right after construction, before any advance.
     */
    public boolean collapsed() {
        return progressTicks <= 0;
    }

    public int percent() {
        return (int) Math.round(100.0 * progressTicks / requiredTicks);
    }

    /**
     * The quarter runs from 0 to 4, so 49% gives 1 and 50% gives 2. Any change reports, including
     * a drop back to an earlier quarter.
     */
    public boolean shouldAnnounce() {
        int quarter = percent() / 25;
        if (quarter != announcedQuarter) {
            announcedQuarter = quarter;
            return true;
        }
        return false;
    }

    /**
     * Always 20 characters, with the filled ones as '|'; 70 of 200 ticks gives 7.0, so 7 are
     * filled.
     */
    public String progressBar() {
        int filled = Math.round(20f * progressTicks / requiredTicks);
        StringBuilder bar = new StringBuilder(22);
        for (int i = 0; i < 20; i++) {
            bar.append(i < filled ? '|' : '.');
        }
        return bar.toString();
    }

    public boolean sameChunk(String dimension, int chunkX, int chunkZ) {
        return this.dimension.equals(dimension) && this.chunkX == chunkX && this.chunkZ == chunkZ;
    }
}

/*
 * Records one player's place in a faction: rank, optional job id, title, join time, a running
 * contribution total and the time of the last payment. The UUID is stored as text and parsed again
 * on every uuid() call. A null rank reads as RECRUIT.
 */
package com.teldatix.model;

import java.util.UUID;

/** A player's standing inside a faction. */
public final class Member {
    private String uuid;
    private String name;
    private Rank rank = Rank.RECRUIT;
    private String jobId;                // faction job, null when unassigned
    private String title;
    private long joinedAt;
    private long contributed;
    private long lastPaidAt;

    Member() {}

    public Member(UUID uuid, String name, Rank rank) {
        // A null uuid throws NullPointerException here. joinedAt is set to the current time in
        // milliseconds.
        this.uuid = uuid.toString();
        this.name = name;
        this.rank = rank;
        this.joinedAt = System.currentTimeMillis();
    }

    public UUID uuid() { return UUID.fromString(uuid); }

    public String name() { return name; }

    public void setName(String name) { this.name = name; }

    public Rank rank() { return rank == null ? Rank.RECRUIT : rank; }

    public void setRank(Rank rank) { this.rank = rank; }

    public String jobId() { return jobId; }

    public void setJobId(String jobId) { this.jobId = jobId; }

    public String title() { return title; }

    public void setTitle(String title) { this.title = title; }

    public long joinedAt() { return joinedAt; }

    public long contributed() { return contributed; }

    /**
     * Amounts are added without any clamping, so a negative amount lowers the total.
     */
    public void addContribution(long amount) { this.contributed += amount; }

    public long lastPaidAt() { return lastPaidAt; }

    public void setLastPaidAt(long lastPaidAt) { this.lastPaidAt = lastPaidAt; }
}

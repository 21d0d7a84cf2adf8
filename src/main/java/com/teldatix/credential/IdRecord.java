/*
 * Holds one ID credential as mutable state. It is created with a serial, holder and issuer,
 * stamped with the creation time, and filled in later through setters. Getters for the optional
 * text fields return fixed defaults when unset; idCard relies on two of them, "-" for department
 * and "" for title. Validity combines the revoked flag with expiresAt, where 0 means the card
 * never expires.
 */
package com.teldatix.credential;

import java.util.UUID;

/**
 * An employment credential. The physical card is the paper item built by {@link Documents#idCard}.
 */
public final class IdRecord {

    private String serial;
    /**
     * Stored as text and parsed on each call to holderUuid().
     */
    private String holderUuid;
    private String holderName;
    private String factionId;
    private String factionName;
    private String rank;
    private String jobTitle;
    private String department;
    private String title;
    private long issuedAt;
    private long expiresAt;      // 0 = never
    private String issuedBy;
    private boolean revoked;
    private String revokedReason;
    /**
     * Stays 0 until revoke() runs.
     */
    private long revokedAt;

    /**
     * Leaves every field null or zero, so the getter defaults apply. holderUuid() would throw on a
     * null holder.
     */
    IdRecord() {
    }

    public IdRecord(String serial, UUID holder, String holderName, String issuedBy) {
        this.serial = serial;
        this.holderUuid = holder.toString();
        this.holderName = holderName;
        this.issuedBy = issuedBy;
        // Wall-clock milliseconds at construction. No setter changes it afterwards.
        this.issuedAt = System.currentTimeMillis();
    }

    public String serial() {
        return serial;
    }

    public UUID holderUuid() {
        // A malformed stored string makes this throw instead of returning null.
        return UUID.fromString(holderUuid);
    }

    public String holderName() {
        return holderName;
    }

    public void setHolderName(String name) {
        this.holderName = name;
    }

    public String factionId() {
        return factionId;
    }

    public void setFaction(String factionId, String factionName) {
        this.factionId = factionId;
        this.factionName = factionName;
    }

    public String factionName() {
        return factionName == null ? "Unaffiliated" : factionName;
    }

    public String rank() {
        return rank == null ? "Civilian" : rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String jobTitle() {
        return jobTitle == null ? "Unemployed" : jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String department() {
        // "-" acts as the marker for no department, and idCard compares against it.
        return department == null ? "-" : department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String title() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long issuedAt() {
        return issuedAt;
    }

    public long expiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String issuedBy() {
        return issuedBy;
    }

    public boolean revoked() {
        return revoked;
    }

    public String revokedReason() {
        return revokedReason == null ? "" : revokedReason;
    }

    public long revokedAt() {
        return revokedAt;
    }

    /**
     * Calling this again overwrites the reason and moves revokedAt to the new time.
     */
    public void revoke(String reason) {
        this.revoked = true;
        this.revokedReason = reason;
        this.revokedAt = System.currentTimeMillis();
    }

    public boolean expired() {
        // 0 never expires. A past time is expired. A time equal to now is not yet expired.
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }

    public boolean valid() {
        return !revoked && !expired();
    }
}

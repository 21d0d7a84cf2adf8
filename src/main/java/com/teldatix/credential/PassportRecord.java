package com.teldatix.credential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A passport: holder details plus the stamp history and, per faction, visas. The book item built
 * by {@link Documents#passport} is a snapshot of this record.
 */
public final class PassportRecord {

    /** Oldest stamps are dropped beyond this many. */
    private static final int MAX_STAMPS = 60;

    private String serial;
    private String holderUuid;
    private String holderName;
    private String nationalityId;
    private String nationalityName;
    private String issuedBy;
    /**
     * Set in the public constructor only; the no-arg constructor leaves it 0.
     */
    private long issuedAt;
    private long expiresAt;     // 0 = never
    private boolean revoked;
    private String revokedReason;
    private int printCount;     // how many times the book body has been (re)written

    /** factionId -> visa. */
    private Map<String, Visa> visas = new HashMap<>();
    private List<Stamp> stamps = new ArrayList<>();

    PassportRecord() {
    }

    public PassportRecord(String serial, UUID holder, String holderName, String issuedBy) {
        this.serial = serial;
        this.holderUuid = holder.toString();
        this.holderName = holderName;
        this.issuedBy = issuedBy;
        this.issuedAt = System.currentTimeMillis();
    }

    public String serial() {
        return serial;
    }

    public UUID holderUuid() {
        return UUID.fromString(holderUuid);
    }

    public String holderName() {
        return holderName;
    }

    public void setHolderName(String name) {
        this.holderName = name;
    }

    public String nationalityId() {
        return nationalityId;
    }

    public String nationalityName() {
        return nationalityName == null ? "Stateless" : nationalityName;
    }

    public void setNationality(String factionId, String factionName) {
        this.nationalityId = factionId;
        this.nationalityName = factionName;
    }

    public String issuedBy() {
        return issuedBy;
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

    public boolean revoked() {
        return revoked;
    }

    public String revokedReason() {
        return revokedReason == null ? "" : revokedReason;
    }

    /**
     * Unlike IdRecord, no revocation time is stored.
     */
    public void revoke(String reason) {
        this.revoked = true;
        this.revokedReason = reason;
    }

    public boolean expired() {
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }

    public boolean valid() {
        return !revoked && !expired();
    }

    public int printCount() {
        return printCount;
    }

    /** Allocates the print number for the next book body written on this passport. */
    public int nextPrint() {
        // Pre-increment, so the first printing is number 1.
        return ++printCount;
    }

    public Map<String, Visa> visaMap() {
        // Recreated when the field is null, for example after deserialising a record that has no
        // visa map.
        if (visas == null) visas = new HashMap<>();
        return visas;
    }

    /** The visa for a faction, or {@code null} if there is none or it has expired; expired visas are removed. */
    public Visa visa(String factionId) {
        if (factionId == null) return null;
        // Keys are lowercase because Visa lowercases its faction id, so the lookup lowercases too.
        // Reading an expired visa also removes it.
        Visa visa = visaMap().get(factionId.toLowerCase(Locale.ROOT));
        if (visa != null && visa.expired()) {
            visaMap().remove(factionId.toLowerCase(Locale.ROOT));
            return null;
        }
        return visa;
    }

    public void grantVisa(Visa visa) {
        // Replaces any existing visa for the same faction.
        visaMap().put(visa.factionId(), visa);
    }

    /** Removes and returns the visa for a faction, or {@code null} if there was none. */
    public Visa revokeVisa(String factionId) {
        // A null faction id throws here, unlike visa(), which returns null.
        return visaMap().remove(factionId.toLowerCase(Locale.ROOT));
    }

    public List<Stamp> stamps() {
        if (stamps == null) stamps = new ArrayList<>();
        return stamps;
    }

    public void stamp(Stamp stamp) {
        List<Stamp> list = stamps();
        // Trims from the front, the oldest end. The 61st stamp drops the first one stored.
        list.add(stamp);
        while (list.size() > MAX_STAMPS) list.remove(0);
    }

    /** Most recent stamps first. */
    public List<Stamp> recentStamps(int limit) {
        // Reverses a copy, so the stored order stays oldest-first. The returned sublist is a view
        // of that copy.
        List<Stamp> list = new ArrayList<>(stamps());
        Collections.reverse(list);
        return list.size() > limit ? list.subList(0, limit) : list;
    }
}

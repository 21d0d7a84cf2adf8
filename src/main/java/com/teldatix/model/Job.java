/*
 * Holds one job: its text fields, salary, holder limit, minimum rank, granted permissions and an
 * ordered list of craft orders, optionally tied to a station block. The scope comes from factionId
 * alone. A null factionId marks a government job, and key() joins the scope with the lowercased id
 * into a single lookup string. Readers replace null fields with defaults: title falls back to the
 * id, rank to RECRUIT and lists to new empty ones. Setters clamp salary and holder count at zero.
 */
package com.teldatix.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * A post a member can hold. One model backs both faction jobs (factionId set) and government
 * jobs (factionId null). A job can pay a salary, grant permissions and carry craft orders that
 * may be bound to a crafting station.
 */
public final class Job {
    private String id;
    private String title;
    private String description = "";
    private String department = "General";
    private String factionId;            // null when this is a government job
    private long salary;
    private int maxHolders;
    private Rank minimumRank = Rank.RECRUIT;
    /**
     * Kept as a list, but grant refuses duplicates, so each permission appears at most once.
     */
    private List<FactionPermission> grants = new ArrayList<>();
    private long createdAt;
    private String createdBy;
    private boolean requiresStation;
    private String stationBlock;
    private List<WorkOrder> orders = new ArrayList<>();

    Job() {}

    /**
     * The id is lowercased with the root locale, and a null id throws NullPointerException.
     * createdAt records the current wall-clock time in milliseconds.
     */
    public Job(String id, String title, String factionId, String createdBy) {
        this.id = id.toLowerCase(Locale.ROOT);
        this.title = title;
        this.factionId = factionId;
        this.createdBy = createdBy;
        this.createdAt = System.currentTimeMillis();
    }

    public String id() { return id; }

    public String title() { return title == null ? id : title; }

    public void setTitle(String title) { this.title = title; }

    public String description() { return description == null ? "" : description; }

    public void setDescription(String description) { this.description = description; }

    public String department() { return department == null ? "General" : department; }

    public void setDepartment(String department) { this.department = department; }

    public String factionId() { return factionId; }

    public boolean isGovernment() { return factionId == null; }

    public long salary() { return salary; }

    public void setSalary(long salary) { this.salary = Math.max(0L, salary); }

    public int maxHolders() { return maxHolders; }

    public void setMaxHolders(int maxHolders) { this.maxHolders = Math.max(0, maxHolders); }

    public Rank minimumRank() { return minimumRank == null ? Rank.RECRUIT : minimumRank; }

    public void setMinimumRank(Rank minimumRank) { this.minimumRank = minimumRank; }

    /**
     * Builds a new EnumSet on each call, so changing the result does not change the job; use grant
     * and revoke instead.
     */
    public EnumSet<FactionPermission> grants() {
        EnumSet<FactionPermission> set = EnumSet.noneOf(FactionPermission.class);
        if (grants != null) set.addAll(grants);
        return set;
    }

    public void grant(FactionPermission permission) {
        if (grants == null) grants = new ArrayList<>();
        // Because of the contains check, granting BUILD twice still leaves a single BUILD entry.
        if (!grants.contains(permission)) grants.add(permission);
    }

    public void revoke(FactionPermission permission) {
        if (grants != null) grants.remove(permission);
    }

    public long createdAt() { return createdAt; }

    public String createdBy() { return createdBy; }

    public boolean requiresStation() { return requiresStation; }

    public void setRequiresStation(boolean requiresStation) { this.requiresStation = requiresStation; }

    public String stationBlock() { return stationBlock; }

    /**
     * Passing a block also sets requiresStation to true, and passing null sets it to false.
     * setRequiresStation can still change the flag without a block.
     */
    public void setStationBlock(String stationBlock) {
        this.stationBlock = stationBlock;
        this.requiresStation = stationBlock != null;
    }

    /**
     * Returns the live list, which addOrder appends to, so indexes follow insertion order.
     */
    public List<WorkOrder> orders() {
        if (orders == null) orders = new ArrayList<>();
        return orders;
    }

    public void addOrder(WorkOrder order) { orders().add(order); }

    public WorkOrder order(int index) {
        List<WorkOrder> list = orders();
        // An out-of-range index returns null instead of throwing; for example, index 2 on a
        // two-order job gives null.
        return (index >= 0 && index < list.size()) ? list.get(index) : null;
    }

    /** The key this job lives under, combining scope and id. */
    public String key() {
        // Faction north with job smith gives north:smith, and a government job smith gives
        // government:smith.
        return (factionId == null ? "government" : factionId) + ":" + id;
    }
}

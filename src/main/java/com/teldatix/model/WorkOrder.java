/*
 * Describes one craft order: an item id, a count, pay, xp and an optional label. The constructor
 * and setPay clamp count to at least 1 and pay and xp to at least 0. count() reapplies its floor
 * on every read.
 */
package com.teldatix.model;

/** One craft order inside a job. */
public final class WorkOrder {
    private String itemId;
    private int count = 1;
    private long pay;
    private int xp = 1;
    private String label;              // optional display name override

    WorkOrder() {}

    public WorkOrder(String itemId, int count, long pay, int xp, String label) {
        this.itemId = itemId;
        this.count = Math.max(1, count);
        this.pay = Math.max(0L, pay);
        this.xp = Math.max(0, xp);
        this.label = label;
    }

    public String itemId() { return itemId; }

    public int count() { return Math.max(1, count); }

    public long pay() { return pay; }

    public void setPay(long pay) { this.pay = Math.max(0L, pay); }

    public int xp() { return xp; }

    public String label() {
        // An empty label counts as absent. Without a label, item minecraft:oak_planks with count 4
        // reads 4 x oak planks, and a null item reads 1 x item.
        if (label != null && !label.isEmpty()) return label;
        String id = itemId == null ? "item" : itemId;
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return count() + " x " + path.replace('_', ' ');
    }
}

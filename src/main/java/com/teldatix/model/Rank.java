/*
 * Orders faction ranks from RECRUIT to LEADER, each with a display name, short tag, weight and
 * chat colour. Hierarchy checks compare weights through outranks, while next and previous step
 * through declaration order and stop at the two ends. Declaration order matches rising weight, so
 * the two views agree. defaultPermissions derives a rank's starting rights from weight thresholds.
 * Because the thresholds are cumulative, each rank holds every default right of the ranks below
 * it.
 */
package com.teldatix.model;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Eleven rank levels with increasing authority, each carrying a default permission set. The
 * weight is used for hierarchy checks.
 */
public enum Rank {
    RECRUIT("Recruit", "R", 10, ChatFormatting.DARK_GRAY),
    CITIZEN("Citizen", "C", 20, ChatFormatting.GRAY),
    MEMBER("Member", "M", 30, ChatFormatting.WHITE),
    VETERAN("Veteran", "V", 40, ChatFormatting.GREEN),
    SERGEANT("Sergeant", "SGT", 50, ChatFormatting.DARK_GREEN),
    OFFICER("Officer", "OFC", 60, ChatFormatting.AQUA),
    CAPTAIN("Captain", "CPT", 70, ChatFormatting.DARK_AQUA),
    COMMANDER("Commander", "CMD", 80, ChatFormatting.BLUE),
    MINISTER("Minister", "MIN", 85, ChatFormatting.LIGHT_PURPLE),
    COLEADER("Co-Leader", "CO", 90, ChatFormatting.GOLD),
    LEADER("Leader", "LDR", 100, ChatFormatting.YELLOW);

    private final String display;
    private final String shortTag;
    private final int weight;
    private final ChatFormatting color;

    Rank(String display, String shortTag, int weight, ChatFormatting color) {
        this.display = display;
        this.shortTag = shortTag;
        this.weight = weight;
        this.color = color;
    }

    public String display() { return display; }

    public String shortTag() { return shortTag; }

    public int weight() { return weight; }

    public ChatFormatting color() { return color; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * The comparison is strict, so OFFICER does not outrank OFFICER. A null argument throws
     * NullPointerException.
     */
    public boolean outranks(Rank other) { return weight > other.weight; }

    public Rank next() {
        // values() returns a fresh copy of the array on each call. LEADER.next() returns LEADER
        // itself.
        Rank[] all = values();
        return ordinal() + 1 < all.length ? all[ordinal() + 1] : this;
    }

    public Rank previous() {
        // RECRUIT.previous() returns RECRUIT itself.
        return ordinal() > 0 ? values()[ordinal() - 1] : this;
    }

    /** Resolves a rank from its id, display name or short tag, case insensitively. */
    public static Rank byId(String id) {
        // Returns the first match in declaration order. For example, co finds COLEADER by its
        // short tag and co-leader finds it by display name, while null or unknown text returns
        // null.
        for (Rank r : values()) {
            if (r.id().equalsIgnoreCase(id) || r.display.equalsIgnoreCase(id) || r.shortTag.equalsIgnoreCase(id)) {
                return r;
            }
        }
        return null;
    }

    public static Rank lowest() { return RECRUIT; }

    public static Rank highest() { return LEADER; }

    /** The default permissions for this rank, growing with its weight. */
    public EnumSet<FactionPermission> defaultPermissions() {
        // The thresholds test weight, not rank. For example, CAPTAIN at 70 passes every threshold
        // from 20 to 70 and gets 19 rights: INTERACT, USE_HOME, BUILD, CONTAINERS, BANK_DEPOSIT,
        // INVITE, CLAIM, the eight added at 60 and the four added at 70.
        EnumSet<FactionPermission> set = EnumSet.noneOf(FactionPermission.class);
        set.add(FactionPermission.INTERACT);
        set.add(FactionPermission.USE_HOME);
        if (weight >= 20) set.add(FactionPermission.BUILD);
        if (weight >= 30) {
            set.add(FactionPermission.CONTAINERS);
            set.add(FactionPermission.BANK_DEPOSIT);
        }
        if (weight >= 40) set.add(FactionPermission.INVITE);
        if (weight >= 50) set.add(FactionPermission.CLAIM);
        if (weight >= 60) {
            set.add(FactionPermission.UNCLAIM);
            set.add(FactionPermission.KICK);
            set.add(FactionPermission.SET_HOME);
            set.add(FactionPermission.PROMOTE);
            set.add(FactionPermission.DEMOTE);
            set.add(FactionPermission.ASSIGN_JOBS);
            set.add(FactionPermission.ISSUE_ID);
            set.add(FactionPermission.BORDER_CONTROL);
        }
        if (weight >= 70) {
            set.add(FactionPermission.BANK_WITHDRAW);
            set.add(FactionPermission.ISSUE_PASSPORT);
            set.add(FactionPermission.GRANT_VISA);
            set.add(FactionPermission.CONQUER);
        }
        if (weight >= 80) {
            set.add(FactionPermission.RELATIONS);
            set.add(FactionPermission.FLAGS);
            set.add(FactionPermission.MANAGE_JOBS);
        }
        if (weight >= 85) set.add(FactionPermission.EDIT_PROFILE);
        if (weight >= 90) {
            set.add(FactionPermission.UPGRADE_TIER);
            set.add(FactionPermission.MANAGE_RANKS);
            set.add(FactionPermission.DECLARE_WAR);
        }
        // DISBAND is added by no lower threshold, so among the defaults only LEADER holds it. The
        // same applies to any permission constant that no threshold names.
        if (weight >= 100) set.addAll(EnumSet.allOf(FactionPermission.class));
        return set;
    }
}

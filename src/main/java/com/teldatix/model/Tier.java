/*
 * Lists the faction tiers in upgrade order, each fixing claim, member and home caps, an upgrade
 * cost, a required member count, the highest rank allowed, personal plot and military limits,
 * whether full war is allowed, and a chat colour. level, isMax and next all read declaration
 * order, so the order of the constants is the progression. byId accepts the lowercase id or the
 * display name and returns null otherwise.
 */
package com.teldatix.model;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/** The twelve faction tiers a faction progresses through by spending its treasury. */
public enum Tier {
    /**
     * The columns follow the constructor order: display, maxClaims, maxMembers, maxHomes,
     * upgradeCost, requiredMembers, highestRank, personalPlots, militaryCapacity, fullWar, color.
     * For example, TOWN allows 64 claims, 24 members and 3 homes, costs 24,000, needs 7 members
     * and caps rank at COMMANDER. Only TEAM and CAMP have fullWar false, and highestRank never
     * drops from one row to the next.
     */
    TEAM("Team", 9, 5, 1, 0, 1, Rank.OFFICER, 1, 1, false, ChatFormatting.GRAY),
    CAMP("Camp", 16, 8, 1, 2_500, 2, Rank.OFFICER, 2, 1, false, ChatFormatting.WHITE),
    COLONY("Colony", 25, 12, 2, 6_000, 3, Rank.CAPTAIN, 3, 2, true, ChatFormatting.GREEN),
    VILLAGE("Village", 40, 16, 2, 12_000, 5, Rank.CAPTAIN, 4, 2, true, ChatFormatting.DARK_GREEN),
    TOWN("Town", 64, 24, 3, 24_000, 7, Rank.COMMANDER, 6, 3, true, ChatFormatting.AQUA),
    CITY("City", 100, 32, 4, 45_000, 10, Rank.COMMANDER, 8, 3, true, ChatFormatting.DARK_AQUA),
    COUNTY("County", 150, 40, 5, 80_000, 13, Rank.MINISTER, 10, 4, true, ChatFormatting.BLUE),
    PROVINCE("Province", 220, 56, 6, 140_000, 16, Rank.MINISTER, 14, 4, true, ChatFormatting.LIGHT_PURPLE),
    COUNTRY("Country", 320, 72, 7, 240_000, 20, Rank.COLEADER, 18, 5, true, ChatFormatting.DARK_PURPLE),
    KINGDOM("Kingdom", 460, 96, 8, 400_000, 26, Rank.COLEADER, 24, 6, true, ChatFormatting.GOLD),
    EMPIRE("Empire", 640, 128, 10, 700_000, 32, Rank.LEADER, 32, 8, true, ChatFormatting.YELLOW),
    DOMINION("Dominion", 900, 160, 12, 1_200_000, 40, Rank.LEADER, 48, 10, true, ChatFormatting.RED);

    private final String display;
    private final int maxClaims;
    private final int maxMembers;
    private final int maxHomes;
    private final long upgradeCost;
    private final int requiredMembers;
    private final Rank highestRank;
    private final int personalPlots;
    private final int militaryCapacity;
    private final boolean fullWar;
    private final ChatFormatting color;

    Tier(String display, int maxClaims, int maxMembers, int maxHomes, long upgradeCost,
         int requiredMembers, Rank highestRank, int personalPlots, int militaryCapacity,
         boolean fullWar, ChatFormatting color) {
        this.display = display;
        this.maxClaims = maxClaims;
        this.maxMembers = maxMembers;
        this.maxHomes = maxHomes;
        this.upgradeCost = upgradeCost;
        this.requiredMembers = requiredMembers;
        this.highestRank = highestRank;
        this.personalPlots = personalPlots;
        this.militaryCapacity = militaryCapacity;
        this.fullWar = fullWar;
        this.color = color;
    }

    public String display() { return display; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public int maxClaims() { return maxClaims; }

    public int maxMembers() { return maxMembers; }

    public int maxHomes() { return maxHomes; }

    public long upgradeCost() { return upgradeCost; }

    public int requiredMembers() { return requiredMembers; }

    public Rank highestRank() { return highestRank; }

    public int personalPlots() { return personalPlots; }

    public int militaryCapacity() { return militaryCapacity; }

    public boolean fullWar() { return fullWar; }

    public ChatFormatting color() { return color; }

    /** The 1-based level of this tier. */
    public int level() { return ordinal() + 1; }

    /**
     * True only for the last constant, DOMINION.
     */
    public boolean isMax() { return ordinal() == values().length - 1; }

    public Tier next() {
        // DOMINION.next() returns DOMINION itself, so callers test isMax to tell a real step from
        // no step.
        return isMax() ? this : values()[ordinal() + 1];
    }

    public static Tier byId(String id) {
        for (Tier t : values()) {
            if (t.id().equalsIgnoreCase(id) || t.display.equalsIgnoreCase(id)) return t;
        }
        return null;
    }

    public static Tier base() { return TEAM; }
}

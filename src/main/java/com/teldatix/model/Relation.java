/*
 * Describes how two factions stand toward each other, each state fixing a display name, a chat
 * colour, whether pvp between members is blocked and whether land is shared. TRUCE blocks pvp
 * without land access, and ALLY does both. Only ENEMY and WAR count as hostile.
 */
package com.teldatix.model;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/** Diplomatic relations between two factions. */
public enum Relation {
    NEUTRAL("Neutral", ChatFormatting.BLUE, false, false),
    TRUCE("Truce", ChatFormatting.GREEN, true, false),
    ALLY("Ally", ChatFormatting.LIGHT_PURPLE, true, true),
    ENEMY("Enemy", ChatFormatting.RED, false, false),
    WAR("At War", ChatFormatting.DARK_RED, false, false);

    private final String display;
    private final ChatFormatting color;
    private final boolean pvpBlocked;
    private final boolean landAccess;

    Relation(String display, ChatFormatting color, boolean pvpBlocked, boolean landAccess) {
        this.display = display;
        this.color = color;
        this.pvpBlocked = pvpBlocked;
        this.landAccess = landAccess;
    }

    public String display() { return display; }

    public ChatFormatting color() { return color; }

    /** True when members of the two factions can no longer damage each other. */
    public boolean pvpBlocked() { return pvpBlocked; }

    /** True when members share each others land. */
    public boolean landAccess() { return landAccess; }

    public boolean hostile() { return this == ENEMY || this == WAR; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public static Relation byId(String id) {
        // Matches the lowercase id or the display name, so WAR is found by war or at war, and null
        // or unknown text returns null.
        for (Relation r : values()) {
            if (r.id().equalsIgnoreCase(id) || r.display.equalsIgnoreCase(id)) return r;
        }
        return null;
    }
}

/*
 * Fixed set of faction GUI screens. Each has a display label, an icon item and a flag for whether
 * it appears in the tab bar. tabs() fixes the order of the nine tab-bar pages, and byId finds a
 * page by its lowercase constant name or its label.
 */
package com.teldatix.gui;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** Every screen the faction GUI can show. */
public enum GuiPage {
    OVERVIEW("Overview", Items.COMPASS, true),
    FACTION("Faction", Items.SHIELD, true),
    LAND("Land", Items.FILLED_MAP, true),
    WAR("War & Defense", Items.IRON_SWORD, true),
    DIPLOMACY("Diplomacy", Items.BELL, true),
    JOBS("Jobs", Items.IRON_PICKAXE, true),
    IDENTITY("Identity", Items.PAPER, true),
    STATS("Info & Stats", Items.BOOK, true),
    LIST("Factions List", Items.SPYGLASS, true),

    // Sub pages, not shown in the tab bar.
    MAP("Territory Map", Items.FILLED_MAP, false),
    MEMBERS("Manage Members", Items.PLAYER_HEAD, false),
    RANKS("Ranks & Permissions", Items.GOLDEN_HELMET, false),
    JOB_STATION("Job Station", Items.CRAFTING_TABLE, false),
    TUTORIAL("Tutorial", Items.WRITTEN_BOOK, false);

    private final String display;
    private final ItemLike icon;
    private final boolean inTabBar;

    GuiPage(String display, ItemLike icon, boolean inTabBar) {
        this.display = display;
        this.icon = icon;
        this.inTabBar = inTabBar;
    }

    public String display() {
        return display;
    }

    public ItemLike icon() {
        return icon;
    }

    /** True for pages shown as a top level tab. */
    public boolean inTabBar() {
        return inTabBar;
    }

    /**
     * The constant name in lowercase, for example JOB_STATION gives "job_station".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Accent color used by the page's tab when selected. */
    public ChatFormatting accent() {
        // WAR is the only page with a red accent, and every other page uses green.
        return this == WAR ? ChatFormatting.RED : ChatFormatting.GREEN;
    }

    public static GuiPage byId(String id) {
        for (GuiPage page : values()) {
            // Matches either the id or the display label, ignoring case. Both "war" and "war &
            // defense" give WAR. A null or unknown id falls through to null.
            if (page.id().equalsIgnoreCase(id) || page.display.equalsIgnoreCase(id)) {
                return page;
            }
        }
        return null;
    }

    /** The pages in tab bar order. */
    public static GuiPage[] tabs() {
        // A new array on each call, so a caller that changes it cannot change the order for
        // others. This order is kept separately from the inTabBar flags.
        return new GuiPage[] { OVERVIEW, FACTION, LAND, WAR, DIPLOMACY, JOBS, IDENTITY, STATS, LIST };
    }
}

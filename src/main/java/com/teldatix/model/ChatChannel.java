package com.teldatix.model;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/** Where a player's chat lines go: everyone, their own faction, or their faction and its allies. */
public enum ChatChannel {
    PUBLIC("Public", ChatFormatting.WHITE),
    FACTION("Faction", ChatFormatting.GREEN),
    ALLY("Ally", ChatFormatting.LIGHT_PURPLE);

    private final String display;
    private final ChatFormatting color;

    ChatChannel(String display, ChatFormatting color) {
        this.display = display;
        this.color = color;
    }

    public String display() { return display; }

    public ChatFormatting color() { return color; }

    /** What players type in /f chat, for example faction. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Matches the id or the display name, ignoring case. Unknown input, including null, gives null.
     */
    public static ChatChannel byId(String id) {
        for (ChatChannel c : values()) {
            if (c.id().equalsIgnoreCase(id) || c.display.equalsIgnoreCase(id)) return c;
        }
        return null;
    }
}

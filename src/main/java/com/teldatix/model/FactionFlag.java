/*
 * Enumerates the on/off settings a faction can hold, each with a help text and the value it starts
 * at. Only PUBLIC_INTERACT, ANNOUNCE_ENTRY and MOB_SPAWNING start switched on. byId resolves user
 * text to a constant and returns null when nothing matches, so callers must check for null.
 */
package com.teldatix.model;

import java.util.Locale;

/** Boolean settings a faction can switch on or off. */
public enum FactionFlag {
    PVP("Allow players to hurt each other inside the territory", false),
    EXPLOSIONS("Allow tnt, creepers and beds to break claimed blocks", false),
    FIRE_SPREAD("Allow fire to spread on claimed land", false),
    PUBLIC_BUILD("Anyone may build on the territory", false),
    PUBLIC_INTERACT("Anyone may use doors, buttons and levers", true),
    PUBLIC_CONTAINERS("Anyone may open chests and other containers", false),
    BORDER_CONTROL("Outsiders need a visa on a valid passport to enter", false),
    ANNOUNCE_ENTRY("Tell online members when an outsider walks in", true),
    OPEN("Anyone may join with /f join, no invite needed", false),
    PEACEFUL("Territory cannot be conquered and members cannot be attacked", false),
    MOB_SPAWNING("Allow hostile mobs to spawn on the territory", true);

    private final String description;
    private final boolean defaultValue;

    FactionFlag(String description, boolean defaultValue) {
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String description() { return description; }

    public boolean defaultValue() { return defaultValue; }

    public static FactionFlag byId(String id) {
        // id() is just name() lowercased, so both tests accept the same strings, such as
        // fire_spread or FIRE_SPREAD. A hyphenated form like fire-spread, or a null id, returns
        // null.
        for (FactionFlag f : values()) {
            if (f.id().equalsIgnoreCase(id) || f.name().equalsIgnoreCase(id)) return f;
        }
        return null;
    }
}

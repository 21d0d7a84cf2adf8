/*
 * Records one claimed chunk by dimension and chunk coordinates, with a holder whose meaning
 * depends on Type. Faction claims use factionId, personal claims use the owner fields, and
 * safezone and warzone claims belong to the server and set neither. The three static factories set
 * the type and stamp claimedAt with the current time; setFactionId later turns any claim into a
 * faction claim. Type supplies the display name, chat colour and lower-case id used to parse and
 * show claims.
 */
package com.teldatix.model;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;

/**
 * One claimed chunk and who holds it: a faction, a single player, or the server.
 */
public final class Claim {

    public enum Type {
        FACTION("Faction", ChatFormatting.GREEN),
        PERSONAL("Personal", ChatFormatting.AQUA),
        SAFEZONE("Safezone", ChatFormatting.GOLD),
        WARZONE("Warzone", ChatFormatting.RED);

        private final String display;
        private final ChatFormatting color;

        Type(String display, ChatFormatting color) {
            this.display = display;
            this.color = color;
        }

        public String display() {
            return display;
        }

        public ChatFormatting color() {
            return color;
        }

        /**
         * Lower-cased enum name, so FACTION gives faction; byId accepts this or the display name.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Only SAFEZONE and WARZONE count as server-owned.
         */
        public boolean serverOwned() {
            return this == SAFEZONE || this == WARZONE;
        }

        /**
         * Matching ignores case on either form, so warzone and Warzone both give WARZONE; an
         * unknown or null id returns null rather than a default, so callers must check.
         */
        public static Type byId(String id) {
            for (Type t : values()) {
                if (t.id().equalsIgnoreCase(id) || t.display.equalsIgnoreCase(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    private Type type = Type.FACTION;
    private String dimension = "minecraft:overworld";
    private int chunkX;
    private int chunkZ;

    private String factionId;
    /**
     * Kept as a string and parsed again on each ownerUuid call.
     */
    private String ownerUuid;
    private String ownerName;
    private String label;
    private long claimedAt;
    private String claimedBy;

    Claim() {
    }

    public static Claim faction(String dimension, int chunkX, int chunkZ, String factionId, String claimedBy) {
        Claim c = new Claim();
        c.type = Type.FACTION;
        c.dimension = dimension;
        c.chunkX = chunkX;
        c.chunkZ = chunkZ;
        c.factionId = factionId;
        c.claimedBy = claimedBy;
        c.claimedAt = System.currentTimeMillis();
        return c;
    }

    public static Claim personal(String dimension, int chunkX, int chunkZ, UUID owner, String ownerName) {
        Claim c = new Claim();
        c.type = Type.PERSONAL;
        c.dimension = dimension;
        c.chunkX = chunkX;
        c.chunkZ = chunkZ;
        // owner must be non-null here; claimedBy is set to the owner's name, so a personal claim
        // lists its owner as its claimer.
        c.ownerUuid = owner.toString();
        c.ownerName = ownerName;
        c.claimedBy = ownerName;
        c.claimedAt = System.currentTimeMillis();
        return c;
    }

    /**
     * type is taken as given and neither factionId nor the owner fields are set.
     */
    public static Claim server(Type type, String dimension, int chunkX, int chunkZ, String claimedBy) {
        Claim c = new Claim();
        c.type = type;
        c.dimension = dimension;
        c.chunkX = chunkX;
        c.chunkZ = chunkZ;
        c.claimedBy = claimedBy;
        c.claimedAt = System.currentTimeMillis();
        return c;
    }

    public Type type() {
        return type;
    }

    public String dimension() {
        return dimension;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    public String factionId() {
        return factionId;
    }

    /**
     * Converting to a faction claim clears the personal owner fields but keeps claimedBy,
     * claimedAt and label.
     */
    public void setFactionId(String factionId) {
        this.factionId = factionId;
        this.type = Type.FACTION;
        this.ownerUuid = null;
        this.ownerName = null;
    }

    public UUID ownerUuid() {
        if (ownerUuid == null) {
            return null;
        }
        // A malformed stored string yields null instead of an exception, the same as a missing
        // owner.
        try {
            return UUID.fromString(ownerUuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String ownerName() {
        return ownerName;
    }

    public String label() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long claimedAt() {
        return claimedAt;
    }

    public String claimedBy() {
        return claimedBy;
    }

    /**
     * Who holds this chunk, in one phrase. {@code factionDisplayName} is only consulted for faction
     * claims.
     */
    public String describeOwner(String factionDisplayName) {
        // Example: a faction claim with factionId iron and a null display name reads iron; a
        // personal claim with no owner name reads Unknown player.
        return switch (type) {
            case FACTION -> factionDisplayName != null ? factionDisplayName : factionId;
            case PERSONAL -> ownerName != null ? ownerName : "Unknown player";
            case SAFEZONE -> "Safezone";
            case WARZONE -> "Warzone";
        };
    }
}

/*
 * Describes permission for a passport holder to enter one faction's territory: its kind, issuer
 * and expiry. PassportRecord stores visas in a map keyed by factionId() and looks them up with
 * lower-cased ids, so the lower-casing in the constructor keeps stored keys and lookups in step.
 * An expiresAt of 0 means the visa never expires.
 */
package com.teldatix.credential;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Permission to enter a specific faction's territory, stored in the holder's passport.
 */
public final class Visa {

    /** Category of a visa. */
    public enum Kind {
        /**
         * Each kind pairs a label with a chat colour.
         */
        TRANSIT("Transit", ChatFormatting.GRAY),
        WORK("Work", ChatFormatting.GREEN),
        TRADE("Trade", ChatFormatting.AQUA),
        RESIDENCE("Residence", ChatFormatting.GOLD),
        DIPLOMATIC("Diplomatic", ChatFormatting.LIGHT_PURPLE),
        PERMANENT("Permanent", ChatFormatting.YELLOW);

        private final String display;
        private final ChatFormatting color;

        Kind(String display, ChatFormatting color) {
            this.display = display;
            this.color = color;
        }

        public String display() {
            return display;
        }

        public ChatFormatting color() {
            return color;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Matches the enum id or the display label, ignoring case, so "residence", "RESIDENCE" and
         * "Residence" all give RESIDENCE. Unknown text or null gives null.
         */
        public static Kind byId(String id) {
            for (Kind kind : values()) {
                if (kind.id().equalsIgnoreCase(id) || kind.display.equalsIgnoreCase(id)) return kind;
            }
            return null;
        }
    }

    private String factionId;
    private Kind kind = Kind.TRANSIT;
    private long issuedAt;
    private long expiresAt;   // 0 = never
    private String issuedBy;
    private String note = "";

    Visa() {
    }

    public Visa(String factionId, Kind kind, long expiresAt, String issuedBy) {
        // Lower-casing here makes grantVisa's key match the lower-cased lookups in PassportRecord.
        // A null faction id throws.
        this.factionId = factionId.toLowerCase(Locale.ROOT);
        this.kind = kind;
        this.expiresAt = expiresAt;
        this.issuedBy = issuedBy;
        this.issuedAt = System.currentTimeMillis();
    }

    public String factionId() {
        return factionId;
    }

    public Kind kind() {
        // A missing kind reads as TRANSIT, the same as the field's initial value.
        return kind == null ? Kind.TRANSIT : kind;
    }

    public long issuedAt() {
        return issuedAt;
    }

    public long expiresAt() {
        return expiresAt;
    }

    public String issuedBy() {
        return issuedBy;
    }

    public String note() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean expired() {
        // A positive time already past counts as expired. 0 never expires.
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }
}

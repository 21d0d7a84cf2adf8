/*
 * Records one passport travel event: its kind, the faction involved, the time and a note. The
 * public constructor takes the current time. The getters fill in defaults for missing values, so a
 * stamp with null fields still renders in the passport book.
 */
package com.teldatix.credential;

import java.util.Locale;

/**
 * One entry in a passport's travel history.
 */
public final class Stamp {

    /**
     * display() is the label printed on passport pages. id() is the lower-cased constant name,
     * e.g. VISA_GRANTED gives "visa_granted".
     */
    public enum Kind {
        ENTRY("Entry"),
        EXIT("Exit"),
        VISA_GRANTED("Visa granted"),
        VISA_REVOKED("Visa revoked"),
        INSPECTION("Inspection"),
        DENIED("Entry denied");

        private final String display;

        Kind(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private Kind kind = Kind.ENTRY;
    private String factionId;
    private String factionName;
    private long at;
    private String note = "";

    /**
     * Used with no arguments, this leaves the kind at ENTRY and the note empty.
     */
    Stamp() {
    }

    public Stamp(Kind kind, String factionId, String factionName, String note) {
        this.kind = kind;
        this.factionId = factionId;
        this.factionName = factionName;
        this.note = note == null ? "" : note;
        this.at = System.currentTimeMillis();
    }

    public Kind kind() {
        return kind == null ? Kind.ENTRY : kind;
    }

    public String factionId() {
        return factionId;
    }

    public String factionName() {
        // Falls back to the faction id, which may itself be null.
        return factionName == null ? factionId : factionName;
    }

    public long at() {
        return at;
    }

    public String note() {
        return note == null ? "" : note;
    }
}

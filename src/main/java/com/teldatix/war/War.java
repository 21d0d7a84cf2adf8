/*
 * Records a conflict between an attacking and a defending faction as it moves from justified
 * through active to ended. Faction ids are compared ignoring case. key joins both ids lower-cased
 * with the attacker first, so a war and its reverse get different keys. The object also tallies
 * each side's score, the captured chunks and a pending white-peace offer, which end clears. The
 * getters for kind, state, justification and outcome return defaults in place of null fields.
 */
package com.teldatix.war;

import java.util.Locale;

public final class War {

    public enum Kind {
        RAID("Raid"),
        WAR("War");

        private final String display;

        Kind(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }

        /**
         * The lower-cased constant name, e.g. "raid" for RAID.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum State {
        JUSTIFIED("Justified"),
        ACTIVE("Active"),
        ENDED("Ended");

        private final String display;

        State(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    private String attackerId;
    private String defenderId;
    private Kind kind = Kind.RAID;
    private State state = State.JUSTIFIED;
    private long justifiedAt;
    private long declaredAt;
    private long endedAt;
    private long expiresAt;
    private int attackerScore;
    private int defenderScore;
    private int chunksCaptured;
    private String outcome = "";
    private String whitePeaceOfferedBy;
    private String justification = "";

    /**
     * Leaves both ids null and kind and state at RAID and JUSTIFIED.
     */
    War() {
    }

    /**
     * The state stays JUSTIFIED and declaredAt stays zero until declare is called; a null
     * justification is stored as empty.
     */
    public War(String attackerId, String defenderId, Kind kind, String justification, long expiresAt) {
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.kind = kind;
        this.justification = justification == null ? "" : justification;
        this.justifiedAt = System.currentTimeMillis();
        this.expiresAt = expiresAt;
    }

    /**
     * key("North", "South") gives "north>south", while key("South", "North") gives "south>north".
     */
    public static String key(String attackerId, String defenderId) {
        return attackerId.toLowerCase(Locale.ROOT) + ">" + defenderId.toLowerCase(Locale.ROOT);
    }

    public String key() {
        return key(attackerId, defenderId);
    }

    public String attackerId() {
        return attackerId;
    }

    public String defenderId() {
        return defenderId;
    }

    public boolean involves(String factionId) {
        return attackerId.equalsIgnoreCase(factionId) || defenderId.equalsIgnoreCase(factionId);
    }

    /**
     * Any id other than the attacker, even a faction outside this war, gets the attacker back, so
     * involves is the check for membership.
     */
    public String opponentOf(String factionId) {
        return attackerId.equalsIgnoreCase(factionId) ? defenderId : attackerId;
    }

    public Kind kind() {
        return kind == null ? Kind.RAID : kind;
    }

    public State state() {
        return state == null ? State.JUSTIFIED : state;
    }

    public String justification() {
        return justification == null ? "" : justification;
    }

    public long justifiedAt() {
        return justifiedAt;
    }

    public long declaredAt() {
        return declaredAt;
    }

    public long endedAt() {
        return endedAt;
    }

    public long expiresAt() {
        return expiresAt;
    }

    /**
     * An expiry of zero or less means the war never expires.
     */
    public boolean expired() {
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }

    /**
     * Replaces the expiry set at justification.
     */
    public void declare(long expiresAt) {
        this.state = State.ACTIVE;
        this.declaredAt = System.currentTimeMillis();
        this.expiresAt = expiresAt;
    }

    /**
     * Ending also drops any open white-peace offer.
     */
    public void end(String outcome) {
        this.state = State.ENDED;
        this.endedAt = System.currentTimeMillis();
        this.outcome = outcome;
        this.whitePeaceOfferedBy = null;
    }

    public String outcome() {
        return outcome == null ? "" : outcome;
    }

    public int attackerScore() {
        return attackerScore;
    }

    public int defenderScore() {
        return defenderScore;
    }

    /**
     * Any id that does not match the attacker, even an outside faction, is scored for the
     * defender.
     */
    public void score(String factionId, int points) {
        if (attackerId.equalsIgnoreCase(factionId)) {
            attackerScore += points;
        } else {
            defenderScore += points;
        }
    }

    public int chunksCaptured() {
        return chunksCaptured;
    }

    public void countCapture() {
        chunksCaptured++;
    }

    public String whitePeaceOfferedBy() {
        return whitePeaceOfferedBy;
    }

    public void offerWhitePeace(String factionId) {
        this.whitePeaceOfferedBy = factionId;
    }

    public void clearWhitePeace() {
        this.whitePeaceOfferedBy = null;
    }
}

/*
 * Keeps one player's saved state: faction membership, wallet balance, chat channel, personal
 * toggles, government job, passport and ID serials, and kill and death counts. Through these
 * methods the wallet never drops below zero: setWallet and give clamp at zero, and take refuses
 * rather than overdraw. Faction ids are lowercased on the way in, and hasFaction only tests that
 * id for null. lastSeen starts at construction time and moves forward only through touch.
 */
package com.teldatix.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Per player persistent data: wallet, chat preferences, and personal admin toggles. */
public final class PlayerProfile {
    private String uuid;
    private String name;
    private String factionId;            // null when not in a faction
    private long wallet;
    private long lastSeen;
    /**
     * New profiles chat in the public channel, and a null channel also reads back as PUBLIC.
     */
    private ChatChannel chatChannel = ChatChannel.PUBLIC;
    private boolean autoClaim;
    private boolean adminBypass;
    /**
     * Territory messages start switched on for new profiles.
     */
    private boolean territoryMessages = true;
    private String governmentJobId;      // null when unemployed by government
    private String passportSerial;
    private List<String> idSerials = new ArrayList<>();
    private int kills;
    private int deaths;

    PlayerProfile() {}

    public PlayerProfile(UUID uuid, String name) {
        this.uuid = uuid.toString();
        this.name = name;
        this.lastSeen = System.currentTimeMillis();
    }

    public UUID uuid() { return UUID.fromString(uuid); }

    public String name() { return name; }

    public void setName(String name) { this.name = name; }

    public String factionId() { return factionId; }

    public void setFactionId(String factionId) {
        // Null clears the membership; any other id is lowercased with the root locale, so North is
        // stored as north.
        this.factionId = factionId == null ? null : factionId.toLowerCase(Locale.ROOT);
    }

    public boolean hasFaction() { return factionId != null; }

    public long wallet() { return wallet; }

    public void setWallet(long wallet) { this.wallet = Math.max(0L, wallet); }

    /**
     * A negative amount deducts but floors at zero: a wallet of 30 given -50 ends at 0. take, by
     * contrast, refuses that case.
     */
    public void give(long amount) { this.wallet = Math.max(0L, wallet + amount); }

    public boolean take(long amount) {
        // Zero or negative amounts return false. With a wallet of 30, take(50) returns false and
        // leaves 30, while take(30) returns true and leaves 0.
        if (amount <= 0 || wallet < amount) return false;
        this.wallet -= amount;
        return true;
    }

    public long lastSeen() { return lastSeen; }

    public void touch() { this.lastSeen = System.currentTimeMillis(); }

    public ChatChannel chatChannel() {
        return chatChannel == null ? ChatChannel.PUBLIC : chatChannel;
    }

    public void setChatChannel(ChatChannel chatChannel) { this.chatChannel = chatChannel; }

    public boolean autoClaim() { return autoClaim; }

    public void setAutoClaim(boolean autoClaim) { this.autoClaim = autoClaim; }

    public boolean adminBypass() { return adminBypass; }

    public void setAdminBypass(boolean adminBypass) { this.adminBypass = adminBypass; }

    public boolean territoryMessages() { return territoryMessages; }

    public void setTerritoryMessages(boolean territoryMessages) { this.territoryMessages = territoryMessages; }

    public String governmentJobId() { return governmentJobId; }

    public void setGovernmentJobId(String governmentJobId) { this.governmentJobId = governmentJobId; }

    public String passportSerial() { return passportSerial; }

    public void setPassportSerial(String passportSerial) { this.passportSerial = passportSerial; }

    /**
     * Returns the live list, which is created on first use when it is missing, so serials added to
     * it are kept.
     */
    public List<String> idSerials() {
        if (idSerials == null) idSerials = new ArrayList<>();
        return idSerials;
    }

    public int kills() { return kills; }

    public void addKill() { kills++; }

    public int deaths() { return deaths; }

    public void addDeath() { deaths++; }
}

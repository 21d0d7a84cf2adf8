/*
 * Holds the mod's tunable settings as public fields on one shared static instance, read from and
 * written back to teldatix.json in the loader's config directory with Gson. load() resolves the
 * path, reads the file if it exists, falls back to defaults when the file is missing or
 * unreadable, clamps values with sanitise(), then rewrites the file. save() does nothing until
 * load() has set the path. get() returns built-in defaults until load() has run.
 */
package com.teldatix.config;

import com.teldatix.TeldaTix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

/**
 * All tunable settings, persisted to {@code config/teldatix.json}.
 */
public final class CisConfig {

    /**
     * Pretty printing writes the file indented, one field per line, so it can be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults so get() works before load(). load() replaces the whole object, so a
     * reference kept from an earlier get() still points at the old values.
     */
    private static CisConfig instance = new CisConfig();
    /**
     * Null until load() runs. save() checks this and writes nothing before then.
     */
    private static Path file;

    // ── factions ──────────────────────────────────────────────────────────
    public boolean opOnlyFactionCreation = true;
    public boolean allowSelfLeave = true;
    public int maxFactionIdLength = 24;
    public int inviteExpiryMinutes = 10;

    // ── land ──────────────────────────────────────────────────────────────
    public int claimsPerMember = 0;
    public long claimCost = 0;
    public int maxClaimRadius = 3;
    public boolean claimsMustConnect = true;
    /**
     * Wrapped in an ArrayList so the default list can be changed. A JSON null here becomes an
     * empty list in sanitise().
     */
    public List<String> unclaimableDimensions = new ArrayList<>(List.of("minecraft:the_end"));

    // ── economy ───────────────────────────────────────────────────────────
    public String currencySymbol = "$";
    public String currencyName = "credits";
    public long startingWallet = 250;
    public int payrollIntervalMinutes = 20;
    public boolean governmentSalaryFromServer = true;
    public boolean announcePayroll = true;

    // ── documents ─────────────────────────────────────────────────────────
    public int idCardExpiryDays = 0;
    public int passportExpiryDays = 0;
    public boolean allyBypassBorderControl = true;
    public boolean requireCarryPassport = true;
    public boolean borderControlPushback = true;
    public boolean autoStampPassports = true;
    public boolean territoryMessages = true;
    public boolean announceEntryToOwners = true;
    public boolean wildernessPvp = true;

    public int homeTeleportDelaySeconds = 3;
    public int homeTeleportCooldownSeconds = 30;

    // ── wars ──────────────────────────────────────────────────────────────
    public int warPointsPerKill = 5;
    public int conquerWarPointCost = 25;
    public long warJustifyCost = 1000;
    public int warJustificationMinutes = 30;
    public int warDurationMinutes = 120;
    public int siegeSecondsRaid = 60;
    public int siegeSecondsWar = 120;
    public int surrenderReparationPercent = 25;
    public int capitalReparationPercent = 50;
    public boolean capitalRequiredForWar = true;
    public boolean warSiren = true;
    public int postWarTruceMinutes = 30;

    // ── scoreboard & chat ─────────────────────────────────────────────────
    public boolean syncScoreboardTeams = true;
    public boolean factionChatEnabled = true;

    /**
     * Clamped to at least 1 by sanitise().
     */
    public int autoSaveMinutes = 5;

    public static CisConfig get() {
        return instance;
    }

    public static void load() {
        // Resolved on every load, so the path always follows the loader's current config
        // directory.
        file = FMLPaths.CONFIGDIR.get().resolve("teldatix.json");
        CisConfig loaded = null;
        // A missing file skips reading and keeps defaults. The save() at the end then creates the
        // file.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-arg constructor, so fields absent from the
                // JSON keep their initial values. An empty file yields null, which also falls back
                // to defaults.
                loaded = GSON.fromJson(reader, CisConfig.class);
            } catch (Exception e) {
                // Catching Exception covers malformed JSON as well as I/O errors. Loading still
                // completes with defaults.
                TeldaTix.LOG.error("Could not read {}, falling back to defaults", file, e);
            }
        }
        instance = loaded == null ? new CisConfig() : loaded;
        // Sanitising before save() means the rewritten file holds the clamped values, not the ones
        // the user typed.
        instance.sanitise();
        // Rewriting after a load fills in any keys the file lacked, at their default values.
        save();
    }

    public static void save() {
        if (file == null) return;
        try {
            // Creating the directory first lets the first save succeed on a fresh install. This is
            // a no-op when the directory already exists.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // Gson skips static fields, so only the setting fields are written, not GSON,
                // instance or file.
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            // Write failures are only logged. The in-memory settings stay in effect.
            TeldaTix.LOG.error("Could not write {}", file, e);
        }
    }

    /** Clamps values into range and replaces missing ones with defaults. */
    private void sanitise() {
        // Clamped to 3..64, e.g. 100 becomes 64 and 1 becomes 3.
        maxFactionIdLength = Math.max(3, Math.min(64, maxFactionIdLength));
        // Clamped to 0..16.
        maxClaimRadius = Math.max(0, Math.min(16, maxClaimRadius));
        claimsPerMember = Math.max(0, claimsPerMember);
        claimCost = Math.max(0, claimCost);
        startingWallet = Math.max(0, startingWallet);
        payrollIntervalMinutes = Math.max(0, payrollIntervalMinutes);
        // The minimum is 1, not 0, so a value of 0 or below becomes 1.
        autoSaveMinutes = Math.max(1, autoSaveMinutes);
        homeTeleportDelaySeconds = Math.max(0, homeTeleportDelaySeconds);
        homeTeleportCooldownSeconds = Math.max(0, homeTeleportCooldownSeconds);
        conquerWarPointCost = Math.max(0, conquerWarPointCost);
        warPointsPerKill = Math.max(0, warPointsPerKill);
        // These null checks only catch explicit JSON nulls, because absent keys already keep their
        // initial values.
        if (unclaimableDimensions == null) unclaimableDimensions = new ArrayList<>();
        if (currencySymbol == null) currencySymbol = "$";
        if (currencyName == null) currencyName = "credits";
    }

    /** Currency formatted for chat, e.g. {@code $250}. */
    public String money(long amount) {
        // Locale.ROOT always groups with commas whatever the server locale, e.g. money(1234567)
        // gives "$1,234,567" and money(-50) gives "$-50".
        return currencySymbol + String.format(Locale.ROOT, "%,d", amount);
    }
}

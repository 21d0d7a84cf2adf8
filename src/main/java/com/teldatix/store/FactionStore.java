/*
 * Keeps all persistent mod state in in-memory maps that are loaded from JSON files under the
 * world's data/teldatix directory, and exposes them through one static instance. bootstrap builds
 * that instance, loads every file and then syncs scoreboard teams; shutdown forces a save and
 * clears the instance. Mutating methods edit the maps and call markDirty, and save rewrites every
 * file through a temporary file when the store is dirty or the save is forced. Claims are grouped
 * by dimension and keyed by an "x:z" chunk key, and a per-faction count cache is rebuilt after
 * every claim change. Player profiles point at factions by id: factionOf clears links that have
 * gone stale, and faction changes refresh the matching scoreboard team when the config enables
 * team syncing.
 */
package com.teldatix.store;

import com.teldatix.TeldaTix;
import com.teldatix.config.CisConfig;
import com.teldatix.credential.IdRecord;
import com.teldatix.credential.PassportRecord;
import com.teldatix.job.JobSite;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Rank;
import com.teldatix.model.Relation;
import com.teldatix.war.War;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * The JSON database. Every piece of mod state lives in a handful of small files under
 * {@code <world>/data/teldatix/}:
 *
 * <ul>
 *   <li>{@code factions.json} - all factions</li>
 *   <li>{@code players.json} - per-player profiles</li>
 *   <li>{@code claims.json} - the land grid</li>
 *   <li>{@code government_jobs.json} - the government job catalogue</li>
 *   <li>{@code id_cards.json} - issued identification records</li>
 *   <li>{@code passports.json} - issued passports</li>
 *   <li>{@code wars.json} - wars between factions</li>
 *   <li>{@code job_sites.json} - job site positions</li>
 * </ul>
 *
 * Writes are coalesced: systems call {@link #markDirty()} and {@link #save(boolean)} only writes
 * when something changed, unless forced.
 */
public final class FactionStore {
    /**
     * One pretty-printing Gson instance is shared by every read and write in this class.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each anonymous TypeToken subclass captures the full generic type, so Gson builds Faction
     * objects rather than plain maps when it reads the JSON.
     */
    private static final Type FACTION_MAP = new TypeToken<Map<String, Faction>>() {
    }.getType();
    private static final Type PROFILE_MAP = new TypeToken<Map<String, PlayerProfile>>() {
    }.getType();
    /**
     * Nested map type: the outer key is the dimension id and the inner key is the chunk key built
     * by chunkKey.
     */
    private static final Type CLAIM_MAP = new TypeToken<Map<String, Map<String, Claim>>>() {
    }.getType();
    private static final Type JOB_MAP = new TypeToken<Map<String, Job>>() {
    }.getType();
    private static final Type ID_MAP = new TypeToken<Map<String, IdRecord>>() {
    }.getType();
    private static final Type PASSPORT_MAP = new TypeToken<Map<String, PassportRecord>>() {
    }.getType();
    private static final Type WAR_MAP = new TypeToken<Map<String, War>>() {
    }.getType();
    private static final Type SITE_MAP = new TypeToken<Map<String, JobSite>>() {
    }.getType();

    /**
     * Null before bootstrap and after shutdown, and get() returns that null as it is.
     */
    private static FactionStore instance;

    private final MinecraftServer server;
    private final Path dir;

    /**
     * Insertion-ordered, so factions(), findFaction and syncAllTeams visit factions in the order
     * they were put. faction() lowercases its query, so only lowercase ids can be found through
     * it.
     */
    private final Map<String, Faction> factions = new LinkedHashMap<>();
    /**
     * Keyed by UUID.toString(), which is the form every lookup in this class uses.
     */
    private final Map<String, PlayerProfile> profiles = new HashMap<>();
    /** dimension id -> (chunkKey -> claim) */
    private final Map<String, Map<String, Claim>> claims = new HashMap<>();
    /**
     * governmentJob() lowercases its query, while addGovernmentJob stores job.id() as given.
     */
    private final Map<String, Job> governmentJobs = new LinkedHashMap<>();
    /**
     * idRecord() uppercases the serial on lookup, while putIdRecord stores record.serial()
     * unchanged.
     */
    private final Map<String, IdRecord> idRecords = new HashMap<>();
    private final Map<String, PassportRecord> passports = new HashMap<>();
    /**
     * Keyed by War.key, and openWarBetween tries both argument orders.
     */
    private final Map<String, War> wars = new LinkedHashMap<>();
    private final Map<String, JobSite> jobSites = new LinkedHashMap<>();

    /** Cached claim counts per faction - recomputed on every claim mutation. */
    private final Map<String, Integer> claimCounts = new HashMap<>();

    /**
     * Set by markDirty and cleared only at the end of save.
     */
    private boolean dirty;

    /** Creates the singleton, loads all data and syncs the scoreboard teams. */
    public static void bootstrap(MinecraftServer server) {
        instance = new FactionStore(server);
        // Loading must come before team syncing, so the teams reflect the factions read from disk.
        instance.load();
        instance.syncAllTeams();
    }

    /**
     * Saves whatever the dirty flag says, then drops the instance so later get() calls return
     * null.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.save(true);
            instance = null;
        }
    }

    public static FactionStore get() {
        return instance;
    }

    private FactionStore(MinecraftServer server) {
        this.server = server;
        this.dir = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("teldatix");
    }

    public MinecraftServer server() {
        return server;
    }

    public void markDirty() {
        dirty = true;
    }

    // --- disk ------------------------------------------------------------------------------

    private <T> T read(String fileName, Type type, T fallback) {
        // A missing file is not an error and simply yields the fallback map with nothing logged.
        Path path = dir.resolve(fileName);
        if (!Files.isRegularFile(path)) return fallback;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T result = GSON.fromJson(reader, type);
            // An empty file makes Gson return null, which is treated the same as a missing file.
            return result == null ? fallback : result;
        } catch (Exception e) {
            TeldaTix.LOG.error("Could not read {} - starting from empty data for that file", path, e);
            // The unreadable file is renamed aside, for example to factions.json.broken.<millis>,
            // so the next save does not overwrite its contents.
            backup(path);
            return fallback;
        }
    }

    private void backup(Path path) {
        try {
            // If the rename fails the error is dropped, and a later save overwrites the unreadable
            // file.
            Files.move(path, path.resolveSibling(path.getFileName() + ".broken." + System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
    }

    private void write(String fileName, Object value) {
        Path path = dir.resolve(fileName);
        try {
            Files.createDirectories(dir);
            // The JSON goes to a sibling .tmp file first, and the target is replaced in one move,
            // so a failed serialization leaves the previous file intact.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Errors are logged and not thrown, so save carries on with the other files and still
            // clears the dirty flag.
            TeldaTix.LOG.error("Could not write {}", path, e);
        }
    }

    private void load() {
        // putAll copies into the existing final maps. A fallback map only matters when the file is
        // missing, unreadable or empty.
        factions.putAll(read("factions.json", FACTION_MAP, new LinkedHashMap<>()));
        profiles.putAll(read("players.json", PROFILE_MAP, new HashMap<>()));
        claims.putAll(read("claims.json", CLAIM_MAP, new HashMap<>()));
        governmentJobs.putAll(read("government_jobs.json", JOB_MAP, new LinkedHashMap<>()));
        idRecords.putAll(read("id_cards.json", ID_MAP, new HashMap<>()));
        passports.putAll(read("passports.json", PASSPORT_MAP, new HashMap<>()));
        wars.putAll(read("wars.json", WAR_MAP, new LinkedHashMap<>()));
        jobSites.putAll(read("job_sites.json", SITE_MAP, new LinkedHashMap<>()));
        // Claim counts are not stored on disk, so they are rebuilt from the loaded claims here.
        recountClaims();
        TeldaTix.LOG.info("Loaded {} factions, {} claims, {} players, {} ID cards, {} passports",
                factions.size(), totalClaims(), profiles.size(), idRecords.size(), passports.size());
    }

    public void save(boolean force) {
        // All eight files are rewritten together, even when only one map changed.
        if (!dirty && !force) return;
        write("factions.json", factions);
        write("players.json", profiles);
        write("claims.json", claims);
        write("government_jobs.json", governmentJobs);
        write("id_cards.json", idRecords);
        write("passports.json", passports);
        write("wars.json", wars);
        write("job_sites.json", jobSites);
        dirty = false;
    }

    // --- factions --------------------------------------------------------------------------

    public Collection<Faction> factions() {
        // Live view of the map, not a copy.
        return factions.values();
    }

    public List<Faction> factionsSorted() {
        List<Faction> list = new ArrayList<>(factions.values());
        // reversed() applies to the whole tier-then-size comparator, so higher tier comes first
        // and then larger size, and ties fall back to display name A to Z ignoring case. For
        // example, tier 3 with 2 members sorts before tier 2 with 10 members.
        list.sort(Comparator.comparingInt((Faction f) -> f.tier().level()).thenComparingInt(Faction::size)
                .reversed().thenComparing(Faction::displayName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    public Faction faction(String id) {
        // Null ids return null, and other ids are lowercased before the lookup.
        return id == null ? null : factions.get(id.toLowerCase(Locale.ROOT));
    }

    /** Lookup by id, display name, or tag. */
    public Faction findFaction(String query) {
        // An id match wins. After that the first faction in insertion order whose display name or
        // tag matches, ignoring case, is returned.
        Faction byId = faction(query);
        if (byId != null) return byId;
        for (Faction f : factions.values()) {
            if (f.displayName().equalsIgnoreCase(query) || f.tag().equalsIgnoreCase(query)) return f;
        }
        return null;
    }

    public Faction createFaction(String id, String displayName, String createdBy) {
        // put replaces any faction already stored under the same id.
        Faction faction = new Faction(id, displayName, createdBy);
        factions.put(faction.id(), faction);
        syncTeam(faction);
        markDirty();
        return faction;
    }

    public void disbandFaction(Faction faction) {
        // Profile links are cleared first. factionOf would also clear them lazily, but doing it
        // here keeps the saved players.json consistent.
        for (Member member : new ArrayList<>(faction.memberMap().values())) {
            PlayerProfile profile = profiles.get(member.uuid().toString());
            if (profile != null) profile.setFactionId(null);
        }
        for (Map<String, Claim> perDimension : claims.values()) {
            // Claims are removed directly rather than through removeClaims, which is why
            // recountClaims runs at the end of this method.
            perDimension.entrySet().removeIf(e -> faction.id().equalsIgnoreCase(e.getValue().factionId()));
        }
        // Drop stale diplomacy references held by the surviving factions.
        for (Faction other : factions.values()) {
            other.relationMap().remove(faction.id());
        }
        for (War war : wars.values()) {
            // Wars that have already ended are skipped, so end is called only on open wars.
            if (war.involves(faction.id()) && war.state() != War.State.ENDED) war.end("disbanded");
        }
        jobSites.entrySet().removeIf(e -> faction.id().equalsIgnoreCase(e.getValue().factionId()));
        // The faction leaves the map only after every reference to it is cleaned up, because the
        // loops above still use its id.
        factions.remove(faction.id());
        removeTeam(faction);
        recountClaims();
        markDirty();
    }

    // --- membership ------------------------------------------------------------------------

    public Faction factionOf(UUID uuid) {
        PlayerProfile profile = profiles.get(uuid.toString());
        if (profile == null || profile.factionId() == null) return null;
        Faction faction = faction(profile.factionId());
        // This catches profiles that point at a faction that no longer exists, or at one that no
        // longer lists this player.
        if (faction == null || !faction.isMember(uuid)) {
            // Stale link (faction disbanded or member removed elsewhere) - self-heal.
            if (profile.factionId() != null) {
                profile.setFactionId(null);
                markDirty();
            }
            return null;
        }
        return faction;
    }

    public Member memberOf(UUID uuid) {
        Faction faction = factionOf(uuid);
        return faction == null ? null : faction.member(uuid);
    }

    public void addMember(Faction faction, UUID uuid, String name, Rank rank) {
        // The player leaves any current faction first, so a profile links to only one faction.
        // Re-adding to the same faction removes and then re-adds the player with the new rank.
        Faction previous = factionOf(uuid);
        if (previous != null) {
            previous.removeMember(uuid);
            syncTeam(previous);
        }
        faction.addMember(uuid, name, rank);
        // profile() creates the profile if it is unknown, with the configured starting wallet.
        profile(uuid, name).setFactionId(faction.id());
        syncTeam(faction);
        markDirty();
    }

    public Member removeMember(Faction faction, UUID uuid) {
        Member removed = faction.removeMember(uuid);
        PlayerProfile profile = profiles.get(uuid.toString());
        // The link is cleared only if it still points at this faction, so a profile already moved
        // elsewhere keeps its new link.
        if (profile != null && faction.id().equalsIgnoreCase(profile.factionId())) {
            profile.setFactionId(null);
        }
        syncTeam(faction);
        markDirty();
        return removed;
    }

    // --- profiles --------------------------------------------------------------------------

    public PlayerProfile profile(UUID uuid, String name) {
        PlayerProfile profile = profiles.get(uuid.toString());
        // New profiles start with CisConfig's startingWallet and mark the store dirty.
        if (profile == null) {
            profile = new PlayerProfile(uuid, name);
            profile.setWallet(CisConfig.get().startingWallet);
            profiles.put(uuid.toString(), profile);
            markDirty();
        } else if (name != null && !name.equals(profile.name())) {
            profile.setName(name);
            markDirty();
        }
        return profile;
    }

    public PlayerProfile profile(ServerPlayer player) {
        return profile(player.getUUID(), player.getGameProfile().getName());
    }

    public PlayerProfile profileIfKnown(UUID uuid) {
        return profiles.get(uuid.toString());
    }

    public Collection<PlayerProfile> profiles() {
        return profiles.values();
    }

    public Optional<PlayerProfile> profileByName(String name) {
        // Returns the first case-insensitive match in HashMap order, so with duplicate names the
        // profile returned is not fixed.
        return profiles.values().stream().filter(p -> name.equalsIgnoreCase(p.name())).findFirst();
    }

    public String nameOf(UUID uuid) {
        PlayerProfile profile = profiles.get(uuid.toString());
        if (profile != null) return profile.name();
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        // Falls back to the first 8 characters of the UUID string, the first hyphen-separated
        // group, for players who are neither stored nor online.
        return online != null ? online.getGameProfile().getName() : uuid.toString().substring(0, 8);
    }

    // --- claims ----------------------------------------------------------------------------

    private static String chunkKey(int x, int z) {
        // For example, chunk (-3, 12) becomes "-3:12". Signs are kept, so negative coordinates
        // stay distinct.
        return x + ":" + z;
    }

    public Claim claimAt(String dimension, int chunkX, int chunkZ) {
        Map<String, Claim> perDimension = claims.get(dimension);
        return perDimension == null ? null : perDimension.get(chunkKey(chunkX, chunkZ));
    }

    public void putClaim(Claim claim) {
        // The per-dimension map is created the first time a dimension receives a claim. An
        // existing claim on the same chunk is replaced.
        claims.computeIfAbsent(claim.dimension(), k -> new HashMap<>())
                .put(chunkKey(claim.chunkX(), claim.chunkZ()), claim);
        // The count cache is fully rebuilt by scanning every claim, so each change costs time in
        // proportion to the total number of claims.
        recountClaims();
        markDirty();
    }

    public Claim removeClaim(String dimension, int chunkX, int chunkZ) {
        Map<String, Claim> perDimension = claims.get(dimension);
        if (perDimension == null) return null;
        Claim removed = perDimension.remove(chunkKey(chunkX, chunkZ));
        if (removed != null) {
            recountClaims();
            markDirty();
        }
        return removed;
    }

    /** Removes every claim matching the predicate and returns how many were removed. */
    public int removeClaims(Predicate<Claim> predicate) {
        int removed = 0;
        for (Map<String, Claim> perDimension : claims.values()) {
            // Keys are collected first and removed afterwards, because removing from perDimension
            // while iterating its entry set would throw ConcurrentModificationException.
            List<String> doomed = new ArrayList<>();
            for (Map.Entry<String, Claim> e : perDimension.entrySet()) {
                if (predicate.test(e.getValue())) doomed.add(e.getKey());
            }
            for (String key : doomed) {
                perDimension.remove(key);
                removed++;
            }
        }
        // Nothing is recounted or marked dirty when no claim matched.
        if (removed > 0) {
            recountClaims();
            markDirty();
        }
        return removed;
    }

    public List<Claim> claimsOf(String factionId) {
        List<Claim> list = new ArrayList<>();
        for (Map<String, Claim> perDimension : claims.values()) {
            for (Claim claim : perDimension.values()) {
                if (factionId.equalsIgnoreCase(claim.factionId())) list.add(claim);
            }
        }
        return list;
    }

    public int claimCount(String factionId) {
        // The id is lowercased to match the keys built by recountClaims. Factions with no claims
        // report 0.
        return claimCounts.getOrDefault(factionId.toLowerCase(Locale.ROOT), 0);
    }

    public int totalClaims() {
        int total = 0;
        for (Map<String, Claim> perDimension : claims.values()) total += perDimension.size();
        return total;
    }

    private void recountClaims() {
        claimCounts.clear();
        for (Map<String, Claim> perDimension : claims.values()) {
            for (Claim claim : perDimension.values()) {
                if (claim.factionId() != null) {
                    // Claims with a null faction id are not counted for anyone, though totalClaims
                    // still includes them.
                    claimCounts.merge(claim.factionId().toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
        }
    }

    /** True when at least one 4-neighbour chunk belongs to the given faction. */
    public boolean touchesTerritory(String dimension, int chunkX, int chunkZ, String factionId) {
        // For example, with a claim only at (5, 7), chunk (4, 7) touches the territory but the
        // diagonal (4, 6) does not.
        return isOwnedBy(dimension, chunkX + 1, chunkZ, factionId)
                || isOwnedBy(dimension, chunkX - 1, chunkZ, factionId)
                || isOwnedBy(dimension, chunkX, chunkZ + 1, factionId)
                || isOwnedBy(dimension, chunkX, chunkZ - 1, factionId);
    }

    private boolean isOwnedBy(String dimension, int chunkX, int chunkZ, String factionId) {
        Claim claim = claimAt(dimension, chunkX, chunkZ);
        return claim != null && factionId.equalsIgnoreCase(claim.factionId());
    }

    /** True when at least one 4-neighbour chunk belongs to someone else or is wilderness. */
    public boolean isBorderChunk(String dimension, int chunkX, int chunkZ, String factionId) {
        // The chunk itself is not checked. A chunk whose four neighbours all belong to the faction
        // returns false, and any wilderness or foreign neighbour makes it true.
        return !isOwnedBy(dimension, chunkX + 1, chunkZ, factionId)
                || !isOwnedBy(dimension, chunkX - 1, chunkZ, factionId)
                || !isOwnedBy(dimension, chunkX, chunkZ + 1, factionId)
                || !isOwnedBy(dimension, chunkX, chunkZ - 1, factionId);
    }

    // --- government jobs -------------------------------------------------------------------

    public Map<String, Job> governmentJobs() {
        // Live map. Callers who edit it directly must call markDirty themselves.
        return governmentJobs;
    }

    public Job governmentJob(String id) {
        return id == null ? null : governmentJobs.get(id.toLowerCase(Locale.ROOT));
    }

    public void addGovernmentJob(Job job) {
        governmentJobs.put(job.id(), job);
        markDirty();
    }

    public Job removeGovernmentJob(String id) {
        // The id is lowercased here, matching governmentJob().
        Job removed = governmentJobs.remove(id.toLowerCase(Locale.ROOT));
        if (removed != null) {
            // Vacate anyone who was holding it.
            for (PlayerProfile profile : profiles.values()) {
                // Every profile holding the removed job is vacated, so holder counts drop to zero.
                if (removed.id().equalsIgnoreCase(profile.governmentJobId())) profile.setGovernmentJobId(null);
            }
            markDirty();
        }
        return removed;
    }

    public int governmentJobHolders(String jobId) {
        // Counts profiles whose government job id equals jobId, ignoring case.
        return (int) profiles.values().stream().filter(p -> jobId.equalsIgnoreCase(p.governmentJobId())).count();
    }

    // --- ID cards --------------------------------------------------------------------------

    public Map<String, IdRecord> idRecords() {
        return idRecords;
    }

    public IdRecord idRecord(String serial) {
        return serial == null ? null : idRecords.get(serial.toUpperCase(Locale.ROOT));
    }

    public void putIdRecord(IdRecord record) {
        idRecords.put(record.serial(), record);
        markDirty();
    }

    public List<IdRecord> idRecordsOf(UUID holder) {
        List<IdRecord> list = new ArrayList<>();
        for (IdRecord record : idRecords.values()) {
            // Newest records come first, after the descending sort on issuedAt below.
            if (record.holderUuid().equals(holder)) list.add(record);
        }
        list.sort(Comparator.comparingLong(IdRecord::issuedAt).reversed());
        return list;
    }

    // --- passports -------------------------------------------------------------------------

    public Map<String, PassportRecord> passports() {
        return passports;
    }

    public PassportRecord passport(String serial) {
        return serial == null ? null : passports.get(serial.toUpperCase(Locale.ROOT));
    }

    public void putPassport(PassportRecord record) {
        passports.put(record.serial(), record);
        markDirty();
    }

    public PassportRecord passportOf(UUID holder) {
        PlayerProfile profile = profiles.get(holder.toString());
        // The passport is resolved through the serial stored on the profile, so a passport whose
        // holder's profile lacks that serial is not found.
        return profile == null || profile.passportSerial() == null ? null : passport(profile.passportSerial());
    }

    // --- job sites -------------------------------------------------------------------------

    public Map<String, JobSite> jobSites() {
        return jobSites;
    }

    public JobSite jobSite(String key) {
        // Job site keys are matched exactly, with no case folding, unlike factions and jobs.
        return jobSites.get(key);
    }

    public void putJobSite(JobSite site) {
        jobSites.put(site.key(), site);
        markDirty();
    }

    public JobSite removeJobSite(String key) {
        JobSite removed = jobSites.remove(key);
        if (removed != null) markDirty();
        return removed;
    }

    public List<JobSite> jobSitesOf(String factionId) {
        List<JobSite> list = new ArrayList<>();
        for (JobSite site : jobSites.values()) {
            if (factionId.equalsIgnoreCase(site.factionId())) list.add(site);
        }
        return list;
    }

    // --- wars ------------------------------------------------------------------------------

    public Map<String, War> wars() {
        return wars;
    }

    public void putWar(War war) {
        wars.put(war.key(), war);
        markDirty();
    }

    public War war(String key) {
        return wars.get(key);
    }

    public War openWarBetween(String a, String b) {
        // Both key orders are tried, so the result does not depend on which faction is passed
        // first. Ended wars are ignored.
        War war = wars.get(War.key(a, b));
        if (war != null && war.state() != War.State.ENDED) return war;
        war = wars.get(War.key(b, a));
        if (war != null && war.state() != War.State.ENDED) return war;
        return null;
    }

    public War activeWarBetween(String a, String b) {
        War war = openWarBetween(a, b);
        // Only ACTIVE wars are returned. Any other state that has not ended yields null.
        return war != null && war.state() == War.State.ACTIVE ? war : null;
    }

    public List<War> warsOf(String factionId) {
        List<War> list = new ArrayList<>();
        for (War war : wars.values()) {
            if (war.involves(factionId) && war.state() != War.State.ENDED) list.add(war);
        }
        return list;
    }

    /** Number of simultaneous active sieges a faction can prosecute, taken from its tier. */
    public int activeSiegeAllowance(Faction faction) {
        return faction.tier().militaryCapacity();
    }

    // --- diplomacy helpers -----------------------------------------------------------------

    public Relation relationBetween(String a, String b) {
        // A null id or an unknown first faction gives NEUTRAL. Only a's view of b is read, so
        // one-sided relations can differ by direction.
        if (a == null || b == null) return Relation.NEUTRAL;
        Faction faction = faction(a);
        return faction == null ? Relation.NEUTRAL : faction.relationTo(b);
    }

    /** Declares the same relation from both sides. */
    public void setMutualRelation(Faction a, Faction b, Relation relation) {
        // Both sides are set and both teams are resynced, so their scoreboard data stays in step.
        a.setRelation(b.id(), relation);
        b.setRelation(a.id(), relation);
        syncTeam(a);
        syncTeam(b);
        markDirty();
    }

    // --- messaging -------------------------------------------------------------------------

    public void messageFaction(Faction faction, Component message) {
        // Only online players are reached, and offline members get nothing.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (faction.isMember(player.getUUID())) player.sendSystemMessage(message);
        }
    }

    public void messageFactionWithPermission(Faction faction, FactionPermission permission,
                                             Component message) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Member member = faction.member(player.getUUID());
            // Permissions come from the member's rank, as the faction defines them.
            if (member != null && faction.permissionsOf(member.rank()).contains(permission)) {
                player.sendSystemMessage(message);
            }
        }
    }

    public List<ServerPlayer> onlineMembers(Faction faction) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (faction.isMember(player.getUUID())) list.add(player);
        }
        return list;
    }

    // --- scoreboard teams ------------------------------------------------------------------

    public void syncAllTeams() {
        // When the config turns team syncing off, no team is created or updated.
        if (!CisConfig.get().syncScoreboardTeams) return;
        for (Faction faction : factions.values()) syncTeam(faction);
    }

    public void syncTeam(Faction faction) {
        if (!CisConfig.get().syncScoreboardTeams) return;
        Scoreboard scoreboard = server.getScoreboard();
        String teamName = faction.teamName();
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        // The team is created on first sync under the faction's team name.
        if (team == null) team = scoreboard.addPlayerTeam(teamName);

        team.setDisplayName(Component.literal(faction.displayName()));
        team.setColor(faction.chatColor());
        team.setPlayerPrefix(Component.literal("[" + faction.tag() + "] ").withStyle(faction.chatColor()));
        // Friendly fire within the team follows the faction's PVP flag.
        team.setAllowFriendlyFire(faction.flag(FactionFlag.PVP));
        team.setSeeFriendlyInvisibles(true);

        List<String> wanted = new ArrayList<>();
        for (Member member : faction.memberMap().values()) {
            // Members with no stored name cannot be placed on the team.
            if (member.name() != null) wanted.add(member.name());
        }
        // The team's entries are copied, because removing players changes the set being iterated.
        // Entries that are not current member names are removed.
        for (String entry : new ArrayList<>(team.getPlayers())) {
            if (!wanted.contains(entry)) scoreboard.removePlayerFromTeam(entry, team);
        }
        for (String name : wanted) scoreboard.addPlayerToTeam(name, team);
    }

    private void removeTeam(Faction faction) {
        if (!CisConfig.get().syncScoreboardTeams) return;
        PlayerTeam team = server.getScoreboard().getPlayerTeam(faction.teamName());
        // Removing the team through the scoreboard also removes its entries from the team.
        if (team != null) server.getScoreboard().removePlayerTeam(team);
    }
}

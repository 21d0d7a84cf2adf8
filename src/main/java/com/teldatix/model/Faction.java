/*
 * Holds one faction's state and the rules that keep it consistent: a lower-case id, treasury and
 * war points floored at zero, tags trimmed and upper-cased, and invites that lapse when read. Each
 * map has an accessor such as memberMap or jobMap that replaces a null map with an empty one, and
 * most methods go through it. Members and invites are keyed by UUID strings, while homes,
 * relations and jobs use lower-cased names, so lookups convert their argument the same way. Rank
 * permissions fall back to Rank defaults until setRankPermission stores a full override.
 */
package com.teldatix.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;

/**
 * An organisation: membership, a bank, a tag, jobs, relations and a per-faction rank x permission
 * matrix.
 */
public final class Faction {

    /**
     * Upper bound applied by setTag; the generated default tag is at most four characters.
     */
    public static final int MAX_TAG_LENGTH = 6;

    private String id;
    private String displayName;
    private String tag;
    private String color = ChatFormatting.WHITE.getName();
    private String description = "";
    private String motd = "";
    private Tier tier = Tier.base();
    /**
     * Kept at or above zero by setTreasury, deposit and withdraw.
     */
    private long treasury;
    private int warPoints;
    /** Claims granted on top of whatever the tier and membership allow. */
    private int bonusClaims;
    private long createdAt;
    private String createdBy;

    /** The faction's banner. */
    private FactionBanner banner;

    /** The faction's capital chunk. */
    private boolean capitalSet;
    /**
     * Meaningful only while capitalSet is true; clearCapital nulls the dimension but leaves the
     * chunk coordinates as they were.
     */
    private String capitalDimension;
    private int capitalChunkX;
    private int capitalChunkZ;

    /** The rally point last called, and when it was called. */
    private boolean rallySet;
    private String rallyDimension;
    private double rallyX;
    private double rallyY;
    private double rallyZ;
    private long rallyCalledAt;

    /** uuid string -&gt; member. */
    private Map<String, Member> members = new HashMap<>();
    /** uuid string -&gt; epoch millis the invite lapses. */
    private Map<String, Long> invites = new HashMap<>();
    private Map<String, Home> homes = new HashMap<>();
    /** faction id (lower case) -&gt; relation. */
    private Map<String, Relation> relations = new HashMap<>();
    private Map<String, Boolean> flags = new HashMap<>();
    /** rank id -&gt; permissions, overriding {@link Rank#defaultPermissions()}. */
    private Map<String, List<FactionPermission>> rankPermissions = new HashMap<>();
    /** job id -&gt; job. */
    private Map<String, Job> jobs = new HashMap<>();

    Faction() {
    }

    public Faction(String id, String displayName, String createdBy) {
        // Lower-cased once here; relationTo compares against it ignoring case, and teamName strips
        // anything outside lower-case letters, digits and underscore.
        this.id = id.toLowerCase(Locale.ROOT);
        this.displayName = displayName;
        this.tag = defaultTag(displayName);
        this.createdBy = createdBy;
        this.createdAt = System.currentTimeMillis();
    }

    private static String defaultTag(String name) {
        // Example: Iron Guard! strips to IronGuard and becomes IRON; a name with no letters or
        // digits becomes FAC.
        String cleaned = name.replaceAll("[^A-Za-z0-9]", "");
        if (cleaned.isEmpty()) {
            cleaned = "FAC";
        }
        return cleaned.substring(0, Math.min(4, cleaned.length())).toUpperCase(Locale.ROOT);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        // A null display name falls back to the id.
        return displayName == null ? id : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String tag() {
        // A null stored tag is regenerated from displayName on each call, not saved.
        return tag == null ? defaultTag(displayName()) : tag;
    }

    public void setTag(String tag) {
        // Example: kingdoms becomes KINGDO at the six-character limit; shorter tags are only
        // upper-cased.
        this.tag = tag.substring(0, Math.min(MAX_TAG_LENGTH, tag.length())).toUpperCase(Locale.ROOT);
    }

    public ChatFormatting chatColor() {
        ChatFormatting found = color == null ? null : ChatFormatting.getByName(color);
        // An unknown name, or a formatting code that is not a colour such as bold, falls back to
        // WHITE.
        return found == null || !found.isColor() ? ChatFormatting.WHITE : found;
    }

    public void setChatColor(ChatFormatting color) {
        this.color = color.getName();
    }

    public String description() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String motd() {
        return motd == null ? "" : motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public long createdAt() {
        return createdAt;
    }

    public String createdBy() {
        return createdBy;
    }

    /** Scoreboard team name: at most 16 characters and only a safe charset. */
    public String teamName() {
        String base = "cf_" + id.replaceAll("[^a-z0-9_]", "");
        if (base.length() <= 16) {
            return base;
        }
        // For long ids, the hex hash of at most 8 digits plus four kept characters keeps the name
        // at 15 characters or fewer, and base is over 16 here so substring(3, 7) is in range.
        // Example: northern_kingdom gives cf_northern_kingdom, 19 characters, so the result is
        // cf_, the hash in hex, then nort.
        return "cf_" + Integer.toHexString(id.hashCode()) + base.substring(3, 7);
    }

    public Tier tier() {
        return tier == null ? Tier.base() : tier;
    }

    public void setTier(Tier tier) {
        this.tier = tier;
    }

    public long treasury() {
        return treasury;
    }

    public void setTreasury(long treasury) {
        this.treasury = Math.max(0, treasury);
    }

    public void deposit(long amount) {
        // A negative amount acts as a withdrawal that stops at zero instead of failing: treasury
        // 50 plus -80 leaves 0.
        this.treasury = Math.max(0, treasury + amount);
    }

    public boolean withdraw(long amount) {
        // Zero or negative amounts and overdrafts return false and change nothing; 100 minus 30
        // leaves 70 and returns true.
        if (amount <= 0 || treasury < amount) {
            return false;
        }
        treasury -= amount;
        return true;
    }

    public int warPoints() {
        return warPoints;
    }

    public void addWarPoints(int delta) {
        // Negative deltas stop at zero, so 3 war points minus 5 leaves 0.
        this.warPoints = Math.max(0, warPoints + delta);
    }

    public int bonusClaims() {
        return bonusClaims;
    }

    public void setBonusClaims(int bonusClaims) {
        this.bonusClaims = bonusClaims;
    }

    /** Claim ceiling right now: tier base, plus granted bonus, plus the per-member growth term. */
    public int maxClaims(int perMember) {
        // Example: a tier maximum of 10, bonus 5 and perMember 2 with 4 members gives 10 + 5 + 8 =
        // 23.
        return tier().maxClaims() + bonusClaims + perMember * members.size();
    }

    public FactionBanner banner() {
        return banner;
    }

    public void setBanner(FactionBanner banner) {
        this.banner = banner;
    }

    public boolean hasBanner() {
        return banner != null && !banner.isBlank();
    }

    // ---------------------------------------------------------------------------------- capital

    public boolean hasCapital() {
        // Both the flag and a dimension are required, so a capital with a null dimension counts as
        // unset.
        return capitalSet && capitalDimension != null;
    }

    public void setCapital(String dimension, int chunkX, int chunkZ) {
        this.capitalSet = true;
        this.capitalDimension = dimension;
        this.capitalChunkX = chunkX;
        this.capitalChunkZ = chunkZ;
    }

    public void clearCapital() {
        this.capitalSet = false;
        this.capitalDimension = null;
    }

    public boolean isCapital(String dimension, int chunkX, int chunkZ) {
        // The dimension must match exactly, case included.
        return hasCapital()
                && capitalDimension.equals(dimension)
                && capitalChunkX == chunkX
                && capitalChunkZ == chunkZ;
    }

    public String capitalDescription() {
        return hasCapital()
                ? capitalChunkX + ", " + capitalChunkZ + " in " + capitalDimension
                : "not set";
    }

    // ----------------------------------------------------------------------------------- rally

    public boolean hasRally() {
        return rallySet && rallyDimension != null;
    }

    public void setRally(String dimension, double x, double y, double z) {
        this.rallySet = true;
        this.rallyDimension = dimension;
        this.rallyX = x;
        this.rallyY = y;
        this.rallyZ = z;
        this.rallyCalledAt = System.currentTimeMillis();
    }

    public String rallyDimension() {
        return rallyDimension;
    }

    public double rallyX() {
        return rallyX;
    }

    public double rallyY() {
        return rallyY;
    }

    public double rallyZ() {
        return rallyZ;
    }

    public long rallyCalledAt() {
        return rallyCalledAt;
    }

    public String rallyDescription() {
        // Coordinates are cast to int, which truncates toward zero, so -3.7 shows as -3.
        return hasRally()
                ? ((int) rallyX) + ", " + ((int) rallyY) + ", " + ((int) rallyZ) + " in " + rallyDimension
                : "no rally called";
    }

    /** Highest rank the faction's tier allows. */
    public Rank highestAvailableRank() {
        return tier().highestRank();
    }

    public Map<String, Member> memberMap() {
        if (members == null) {
            members = new HashMap<>();
        }
        return members;
    }

    public List<Member> members() {
        List<Member> list = new ArrayList<>(memberMap().values());
        // Highest rank weight first, with ties ordered by name ignoring case; the list is a copy,
        // so sorting or editing it leaves the map alone.
        list.sort(Comparator.<Member>comparingInt(m -> m.rank().weight()).reversed()
                .thenComparing(Member::name, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    public int size() {
        return memberMap().size();
    }

    public Member member(UUID uuid) {
        return memberMap().get(uuid.toString());
    }

    public boolean isMember(UUID uuid) {
        return memberMap().containsKey(uuid.toString());
    }

    /**
     * Replaces any existing entry for the same UUID, and consumes a pending invite so it cannot be
     * used again.
     */
    public Member addMember(UUID uuid, String name, Rank rank) {
        Member member = new Member(uuid, name, rank);
        memberMap().put(uuid.toString(), member);
        inviteMap().remove(uuid.toString());
        return member;
    }

    public Member removeMember(UUID uuid) {
        return memberMap().remove(uuid.toString());
    }

    public Optional<Member> leader() {
        // Takes the first LEADER met in HashMap iteration, which has no fixed order if several
        // members hold that rank.
        return memberMap().values().stream().filter(m -> m.rank() == Rank.LEADER).findFirst();
    }

    /** The highest ranked member, if there is any member at all. */
    public Optional<Member> highestRanked() {
        // Empty when there are no members; among equal weights the pick depends on map order.
        return memberMap().values().stream().max(Comparator.comparingInt(m -> m.rank().weight()));
    }

    public int countRank(Rank rank) {
        return (int) memberMap().values().stream().filter(m -> m.rank() == rank).count();
    }

    // ----------------------------------------------------------------------------------- invites

    public Map<String, Long> inviteMap() {
        if (invites == null) {
            invites = new HashMap<>();
        }
        return invites;
    }

    public void invite(UUID uuid, long expiresAt) {
        inviteMap().put(uuid.toString(), expiresAt);
    }

    public void revokeInvite(UUID uuid) {
        inviteMap().remove(uuid.toString());
    }

    public boolean hasValidInvite(UUID uuid) {
        Long expiry = inviteMap().get(uuid.toString());
        if (expiry == null) {
            return false;
        }
        // An expiry of zero or below never lapses. A past expiry is deleted here, so a plain
        // validity check can shrink the invite map.
        if (expiry > 0 && expiry < System.currentTimeMillis()) {
            inviteMap().remove(uuid.toString());
            return false;
        }
        return true;
    }

    // --------------------------------------------------------------------------------------- homes

    public Map<String, Home> homeMap() {
        if (homes == null) {
            homes = new HashMap<>();
        }
        return homes;
    }

    public Home home(String name) {
        return homeMap().get(name.toLowerCase(Locale.ROOT));
    }

    public void setHome(Home home) {
        // Saving a home whose name differs only in case replaces the earlier one.
        homeMap().put(home.name().toLowerCase(Locale.ROOT), home);
    }

    public Home removeHome(String name) {
        return homeMap().remove(name.toLowerCase(Locale.ROOT));
    }

    // ----------------------------------------------------------------------------------- relations

    public Map<String, Relation> relationMap() {
        if (relations == null) {
            relations = new HashMap<>();
        }
        return relations;
    }

    public Relation relationTo(String otherFactionId) {
        if (otherFactionId == null) {
            return Relation.NEUTRAL;
        }
        // A faction is its own ally, compared ignoring case; null or unknown ids count as NEUTRAL.
        if (otherFactionId.equalsIgnoreCase(id)) {
            return Relation.ALLY;
        }
        return relationMap().getOrDefault(otherFactionId.toLowerCase(Locale.ROOT), Relation.NEUTRAL);
    }

    public void setRelation(String otherFactionId, Relation relation) {
        String key = otherFactionId.toLowerCase(Locale.ROOT);
        // NEUTRAL is stored as absence, so setting it deletes the entry and relationTo's default
        // supplies it again.
        if (relation == Relation.NEUTRAL) {
            relationMap().remove(key);
        } else {
            relationMap().put(key, relation);
        }
    }

    // --------------------------------------------------------------------------------------- flags

    public Map<String, Boolean> flagMap() {
        if (flags == null) {
            flags = new HashMap<>();
        }
        return flags;
    }

    public boolean flag(FactionFlag flag) {
        // Unset flags use the flag's default; setFlag stores a value even when it equals the
        // default, pinning it against later default changes.
        return flagMap().getOrDefault(flag.id(), flag.defaultValue());
    }

    public void setFlag(FactionFlag flag, boolean value) {
        flagMap().put(flag.id(), value);
    }

    // ------------------------------------------------------------------------------- permissions

    /** Effective permissions for a rank: explicit overrides win, otherwise the shipped defaults. */
    public EnumSet<FactionPermission> permissionsOf(Rank rank) {
        Map<String, List<FactionPermission>> overrides = rankPermissionMap();
        List<FactionPermission> stored = overrides.get(rank.id());
        // No entry means defaults; an entry, even an empty list, is the complete set for that
        // rank, so an empty list grants nothing.
        if (stored == null) {
            return rank.defaultPermissions();
        }
        EnumSet<FactionPermission> set = EnumSet.noneOf(FactionPermission.class);
        set.addAll(stored);
        return set;
    }

    public Map<String, List<FactionPermission>> rankPermissionMap() {
        if (rankPermissions == null) {
            rankPermissions = new HashMap<>();
        }
        return rankPermissions;
    }

    public void setRankPermission(Rank rank, FactionPermission permission, boolean allowed) {
        // Starts from the effective set, so the first change to a rank copies all its defaults
        // into a full override; after that, changes to Rank.defaultPermissions no longer reach
        // this rank until resetRankPermissions.
        EnumSet<FactionPermission> current = permissionsOf(rank);
        if (allowed) {
            current.add(permission);
        } else {
            current.remove(permission);
        }
        // Stored as a list built from the EnumSet, which iterates in enum declaration order.
        rankPermissionMap().put(rank.id(), new ArrayList<>(current));
    }

    public void resetRankPermissions(Rank rank) {
        // Removing the override returns the rank to its defaults.
        rankPermissionMap().remove(rank.id());
    }

    // -------------------------------------------------------------------------------------- jobs

    public Map<String, Job> jobMap() {
        if (jobs == null) {
            jobs = new HashMap<>();
        }
        return jobs;
    }

    public Job job(String jobId) {
        // A null id returns null; the argument is lower-cased, so a job is found here only if its
        // id() is lower case.
        return jobId == null ? null : jobMap().get(jobId.toLowerCase(Locale.ROOT));
    }

    public void addJob(Job job) {
        // Stored under job.id() unchanged, replacing any job already under that key.
        jobMap().put(job.id(), job);
    }

    public Job removeJob(String jobId) {
        return jobMap().remove(jobId.toLowerCase(Locale.ROOT));
    }

    /** How many members currently hold the given job. */
    public int jobHolders(String jobId) {
        // Compares ignoring case; members with no job never count, since equalsIgnoreCase of null
        // is false.
        return (int) memberMap().values().stream().filter(m -> jobId.equalsIgnoreCase(m.jobId())).count();
    }
}

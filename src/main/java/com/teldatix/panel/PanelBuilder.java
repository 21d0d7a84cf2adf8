/*
 * Builds a PanelModel that describes one page of a faction control panel for a single viewing
 * player. The data comes from FactionStore, CisConfig, WarManager and the player's server level.
 * build is the only entry point for whole pages. It normalises the page name, always adds the
 * navigation strip, and stops with a loading status when the store is absent. Otherwise it fills
 * the header and hands off to exactly one page method, which appends labels, input fields, bars
 * and rows in display order. Bar and row actions are either "@page:" links or command strings
 * whose {name} placeholders refer to fields added on the same page. The two map pages go through
 * buildMap, which surveys an 11 by 11 grid of chunks around the player.
 */
package com.teldatix.panel;

import static com.teldatix.panel.PanelModel.BLUE;
import static com.teldatix.panel.PanelModel.DARK;
import static com.teldatix.panel.PanelModel.DARK_RED;
import static com.teldatix.panel.PanelModel.GOLD;
import static com.teldatix.panel.PanelModel.GREEN;
import static com.teldatix.panel.PanelModel.GREY;
import static com.teldatix.panel.PanelModel.PURPLE;
import static com.teldatix.panel.PanelModel.RED;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.IdRecord;
import com.teldatix.credential.PassportRecord;
import com.teldatix.credential.Visa;
import com.teldatix.job.JobSite;
import com.teldatix.job.JobSites;
import com.teldatix.job.JobTemplates;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionBanner;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Rank;
import com.teldatix.model.Relation;
import com.teldatix.model.Tier;
import com.teldatix.model.WorkOrder;
import com.teldatix.protect.Territory;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Perms;
import com.teldatix.util.TimeUtil;
import com.teldatix.util.Worlds;
import com.teldatix.war.Siege;
import com.teldatix.war.War;
import com.teldatix.war.WarManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Turns server-side faction state into a PanelModel for the requested page.
 */
public final class PanelBuilder {

    /** Each map page shows an 11 by 11 survey grid. */
    private static final int MAP_COLUMNS = 11;
    /**
     * buildMap derives a single radius from MAP_COLUMNS / 2 and uses it for both axes, so rows
     * must equal columns and stay odd for the viewer's chunk to be the middle cell.
     */
    private static final int MAP_ROWS = 11;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private PanelBuilder() {}

    /**
     * Page names are matched after lowercasing with Locale.ROOT, so "MAP" reaches the map page
     * whatever the server locale is, and null means "overview". An unknown name keeps its own
     * value in model.page but falls through to overview content. For example, "settings" is listed
     * in the navigation with no case here, so it shows the overview with the Settings tab
     * highlighted.
     */
    public static PanelModel build(ServerPlayer viewer, String page, int zoom, boolean targeting) {
        FactionStore store = FactionStore.get();
        PanelModel model = new PanelModel();
        model.page = page == null ? "overview" : page.toLowerCase(Locale.ROOT);
        // Navigation is added before the store check, so even the loading panel lets the player
        // switch pages.
        nav(model);
        // Without a store there is no header and no page body, only the navigation and this
        // status.
        if (store == null) {
            model.status = "Faction data is still loading";
            return model;
        }
        // faction is null for players outside any faction, and each page method deals with that
        // case itself.
        Faction faction = store.factionOf(viewer.getUUID());
        header(store, model, viewer, faction);

        switch (model.page) {
            case "overview" -> overview(store, model, viewer, faction);
            case "faction" -> faction(store, model, viewer, faction);
            case "land" -> land(store, model, viewer, faction);
            case "war" -> war(store, model, viewer, faction);
            case "diplomacy" -> diplomacy(store, model, faction);
            case "jobs" -> jobs(store, model, viewer, faction);
            case "identity" -> identity(store, model, viewer, faction);
            case "stats" -> stats(store, model, viewer, faction);
            case "list" -> list(store, model, faction);
            case "members" -> members(store, model, viewer, faction);
            case "ranks" -> ranks(model, faction);
            case "tutorial" -> tutorial(model);
            case "map" -> map(store, model, viewer, faction, zoom, targeting);
            case "claimmap" -> claimMap(model, viewer, faction, zoom);
            default -> overview(store, model, viewer, faction);
        }
        return model;
    }

    private static void nav(PanelModel model) {
        // Each entry is a page id and its label. The ids match the switch cases except "settings",
        // which has no case. Members, ranks, map and claimmap are missing here and are reached
        // only through "@page:" bars.
        String[][] pages = {
            {"overview", "Overview"}, {"faction", "Faction"}, {"land", "Land"}, {"war", "War & Defense"},
            {"diplomacy", "Diplomacy"}, {"jobs", "Jobs"}, {"identity", "Identity"},
            {"stats", "Info & Stats"}, {"list", "Factions List"}, {"tutorial", "Tutorial"}, {"settings", "Settings"}
        };
        for (String[] entry : pages) {
            // An entry is marked active only when its id exactly equals the already normalised
            // page name.
            model.addNav(entry[0], entry[1], entry[0].equals(model.page));
        }
    }

    /**
     * Fills the title area and the summary chips. The wallet chip comes from the viewer's profile
     * in both branches, so a player with no faction still sees their money.
     */
    private static void header(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        CisConfig cfg = CisConfig.get();
        PlayerProfile profile = store.profile(viewer);
        if (faction == null) {
            model.headerName = viewer.getGameProfile().getName();
            model.headerBadge = "NO FACTION";
            model.addChip(cfg.money(profile.wallet()), "Your wallet");
            return;
        }
        // member can be null even when a faction was found, and then the rank chip is left out.
        Member member = faction.member(viewer.getUUID());
        model.headerName = faction.displayName();
        model.headerBadge = faction.tier().display().toUpperCase(Locale.ROOT);
        // hex falls back to white when the faction's chat formatting carries no colour.
        model.headerColor = hex(faction.chatColor());
        // Stays null when the faction has no banner.
        model.flag = flag(faction);
        model.addChip(faction.size() + " Members", "Cap " + faction.tier().maxMembers());
        // The claim cap is computed by the faction from the configured claims per member, and the
        // same call gives the cap on the land page.
        model.addChip(store.claimCount(faction.id()) + " Claims", "Cap " + faction.maxClaims(cfg.claimsPerMember));
        model.addChip(cfg.money(faction.treasury()), "Faction treasury");
        model.addChip(cfg.money(profile.wallet()), "Your wallet");
        if (member != null) {
            model.addChip(member.rank().display(), "Your rank");
        }
    }

    // ------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------

    private static void overview(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        // Without a faction, the page only explains how membership works and links to the list and
        // tutorial pages.
        if (faction == null) {
            model.label("You are not in a faction.");
            model.label("Factions are created by operators and you are added to one.");
            model.bar("Browse the Factions List", BLUE, "@page:list");
            model.bar("Tutorial", GREY, "@page:tutorial");
            return;
        }
        Member me = faction.member(viewer.getUUID());
        // The message of the day appears only when non-empty, while the description line is always
        // present with a placeholder.
        if (!faction.motd().isEmpty()) {
            model.label(faction.motd());
        }
        model.label(faction.description().isEmpty() ? "No description set" : faction.description());
        model.gap();
        model.bar("Territory Map", GREEN, "@page:map", "See who owns the land around you");
        // This action is a plain command rather than an "@page:" link, so clicking it teleports
        // instead of switching pages.
        model.bar("Faction Home", GREY, "f home", faction.homeMap().size() + " home(s) set");
        // The case and attack counts come from the same sources the war page lists, so the two
        // pages agree.
        model.bar("War & Defense", DARK_RED, "@page:war",
            store.warsOf(faction.id()).size() + " open case(s)", WarManager.siegesOf(faction.id()).size() + " attack(s) running");
        model.bar("Jobs & Stations", GOLD, "@page:jobs",
            faction.jobMap().size() + " job(s), " + store.jobSitesOf(faction.id()).size() + " station(s)");
        model.gap();
        model.row("Capital", faction.capitalDescription(), DARK, null);
        model.row("Rally point", faction.rallyDescription(), DARK, null);
        model.row("War points", String.valueOf(faction.warPoints()), DARK, null);
        // jobTitle gives "none" both for a non-member viewer and for a member whose job id no
        // longer resolves.
        model.row("Your job", jobTitle(faction, me), DARK, null);
    }

    private static void faction(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        // The "player" field feeds the {player} placeholder in the invite command below.
        model.label("Enter Player Name");
        model.field("player", "player name", "");
        model.bar("Invite Player", GREY, "f invite {player}");
        model.bar("Manage Members", GREY, "@page:members");
        model.bar("Faction Chat (/fc <msg>)", GREY, "f chat faction");
        model.bar("Ranks & Permissions", GREY, "@page:ranks");
        model.gap();
        // next is only dereferenced in the else branch, where the current tier is known not to be
        // the highest.
        Tier next = faction.tier().next();
        if (faction.tier().isMax()) {
            // At the top tier the bar has no action and is disabled with an empty reason, so it is
            // shown for information only.
            model.bar("Highest tier reached: " + faction.tier().display(), GREEN, null).disabled("");
        } else {
            // Both conditions must hold. With a treasury of 900 against a cost of 1000, the button
            // stays disabled even if the member count is met.
            boolean affordable = faction.treasury() >= next.upgradeCost() && faction.size() >= next.requiredMembers();
            PanelModel.Widget upgrade = model.bar("Tier Up to " + next.display(), GREEN, "f upgrade",
                "Cost " + CisConfig.get().money(next.upgradeCost()),
                "Needs " + next.requiredMembers() + " members, you have " + faction.size(),
                "Unlocks " + next.maxClaims() + " chunks and rank " + next.highestRank().display());
            // The upgrade bar is always added, and a shortfall only disables it with a reason
            // rather than hiding it.
            if (!affordable) {
                upgrade.disabled("Not enough members or money yet");
            }
        }
        model.bar("Set Capital Here", BLUE, "f capital set", "Currently " + faction.capitalDescription());
        model.gap();
        model.label("Faction flag: " + (faction.hasBanner() ? faction.banner().describe() : "none adopted"));
        model.bar("Adopt Held Banner As Flag", PURPLE, "f banner set",
            "Design a banner at a loom, hold it, then click here",
            "The flag is drawn beside the faction name and on the map");
        model.bar("Take A Copy Of The Flag", GREY, "f banner give",
            "Hands you the faction banner to fly over your buildings");
        // Operators see disband even without the faction permission, and the command names the
        // faction id explicitly.
        if (Perms.isOp(viewer) || Perms.can(viewer, faction, FactionPermission.DISBAND)) {
            model.bar("Disband Faction", DARK_RED, "f disband " + faction.id(), "This cannot be undone");
        }
    }

    private static void land(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        CisConfig cfg = CisConfig.get();
        // Claim lookups use the viewer's chunk coordinates together with the dimension id of their
        // current level.
        ChunkPos here = viewer.chunkPosition();
        String world = Worlds.dimensionId(viewer.level());
        Claim claim = store.claimAt(world, here.x, here.z);
        PlayerProfile profile = store.profile(viewer);

        model.bar("3D Claim Map", GREEN, "@page:claimmap",
            "Pick chunks off a relief map of the land around you",
            "Click a tile to claim it, click your own again to release it");
        model.label("Chunk " + here.x + ", " + here.z + "   owner: "
            + (claim == null ? "wilderness" : claim.describeOwner(ownerName(store, claim))));
        model.bar("Claim This Chunk", GREEN, "f claim",
            store.claimCount(faction.id()) + " / " + faction.maxClaims(cfg.claimsPerMember) + " used");
        model.bar("Unclaim This Chunk", GREY, "f unclaim");
        model.bar("Territory Map", GREEN, "@page:map");
        // Label and colour show the current autoclaim state, and the action itself carries no on
        // or off value.
        model.bar("Autoclaim: " + (profile.autoClaim() ? "ON" : "OFF"), profile.autoClaim() ? GREEN : GREY, "f auto");
        model.gap();
        model.label("Home Name");
        // The home field is prefilled with "main", so Set Home and Go Home work without typing.
        model.field("home", "main", "main");
        model.bar("Set Home Here", BLUE, "f sethome {home}", faction.homeMap().size() + " / " + faction.tier().maxHomes() + " used");
        model.bar("Go Home", GREY, "f home {home}");
        model.gap();
        model.label("Territory flags");
        // Each flag row's action sends the opposite of the current value, so a flag that is ON
        // sends "f flag <id> false".
        for (FactionFlag flag : FactionFlag.values()) {
            boolean on = faction.flag(flag);
            model.row(flag.id(), on ? "ON" : "OFF", on ? GREEN : DARK, "f flag " + flag.id() + " " + !on, flag.description());
        }
    }

    private static void war(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        CisConfig cfg = CisConfig.get();
        ChunkPos here = viewer.chunkPosition();

        // The "enemy" field feeds every {enemy} placeholder on this page: justify, declare, white
        // peace and surrender.
        model.label("Enter Enemy Faction Name");
        model.field("enemy", "faction id", "");
        model.bar("Justify War", PURPLE, "f war justify {enemy} claim of right", "Draws up a casus belli",
            "Costs " + cfg.money(cfg.warJustifyCost), "Valid for " + cfg.warJustificationMinutes + " minutes");
        model.bar("Start War/Raid", DARK_RED, "f war declare {enemy}",
            faction.tier().fullWar() ? "Your tier wages full wars" : "Your tier runs raids only",
            "Requires a standing justification");
        model.label("Block X");
        // Defaults are the block coordinates of the west and north edge of the viewer's chunk.
        // Chunk 3 gives 48 and chunk -2 gives -32.
        model.field("bx", String.valueOf(here.x * 16), String.valueOf(here.x * 16));
        model.label("Block Z");
        model.field("bz", String.valueOf(here.z * 16), String.valueOf(here.z * 16));
        // The placeholders pair each field with >> 4, the shift that turns a block coordinate into
        // its chunk. For example 48 >> 4 = 3, and -17 >> 4 = -2 because the shift rounds toward
        // negative infinity.
        model.bar("Launch Attack on Chunk", GOLD, "f war attack {bx>>4} {bz>>4}",
            "You have to be at the chunk", WarManager.attacksOf(faction.id()) + " / " + faction.tier().militaryCapacity() + " attacks running");
        model.bar("Call Rally Point", GREY, "f rally call", faction.rallyDescription());
        model.bar("Manage Alliances", BLUE, "@page:diplomacy");
        model.bar("Propose White Peace", GREEN, "f war whitepeace {enemy}", "Ends the war with no territory changing hands");
        model.bar("Surrender", GREY, "f war surrender {enemy}", "Pays " + cfg.surrenderReparationPercent + "% of the treasury");
        model.gap();
        List<War> wars = store.warsOf(faction.id());
        // The empty label sits where war rows would go, and sieges are still listed below it.
        if (wars.isEmpty()) {
            model.label("No wars or open cases.");
        }
        for (War war : wars) {
            // If the opponent faction cannot be found, the row falls back to the raw opponent id.
            Faction other = store.faction(war.opponentOf(faction.id()));
            // Only ACTIVE wars are coloured dark red. The last detail line is an empty string when
            // nobody has offered white peace.
            model.row(war.kind().display() + " with " + (other == null ? war.opponentOf(faction.id()) : other.displayName()),
                war.state().display() + "  " + war.attackerScore() + "-" + war.defenderScore(),
                war.state() == War.State.ACTIVE ? DARK_RED : DARK, null,
                "Justification: " + war.justification(),
                "Chunks taken: " + war.chunksCaptured(),
                war.whitePeaceOfferedBy() == null ? "" : "White peace offered by " + war.whitePeaceOfferedBy());
        }
        // Each running siege gets a row, red when it targets a capital and gold otherwise, with a
        // suffix when it is contested.
        for (Siege siege : WarManager.siegesOf(faction.id())) {
            model.row("[" + siege.progressBar() + "] " + siege.percent() + "%",
                siege.chunkX() + ", " + siege.chunkZ() + (siege.contested() ? "  contested" : ""),
                siege.capital() ? RED : GOLD, null,
                siege.attackerId() + " attacking " + siege.defenderId());
        }
    }

    private static void diplomacy(FactionStore store, PanelModel model, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        model.label("Alliances and truces need both sides to agree. Hostility does not.");
        model.label("Enter Faction Name");
        model.field("other", "faction id", "");
        model.bar("Offer Alliance", PURPLE, "f relation ally {other}");
        model.bar("Offer Truce", GREEN, "f relation truce {other}");
        model.bar("Declare Enemy", DARK_RED, "f relation enemy {other}");
        model.bar("Return to Neutral", GREY, "f relation neutral {other}");
        model.gap();
        // Lists every faction except the viewer's own, in the store's sorted order.
        for (Faction other : store.factionsSorted()) {
            if (other.id().equals(faction.id())) {
                continue;
            }
            Relation relation = faction.relationTo(other.id());
            // Clicking offers a truce to an ally and an alliance to anyone else, including enemies
            // and factions at war.
            model.row(other.displayName(), relation.display(), relationColor(relation), "f relation "
                + (relation == Relation.ALLY ? "truce" : "ally") + " " + other.id(),
                "Tier " + other.tier().display(), other.size() + " members, " + store.claimCount(other.id()) + " chunks",
                "Click to offer " + (relation == Relation.ALLY ? "a truce" : "an alliance"));
        }
    }

    private static void jobs(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        CisConfig cfg = CisConfig.get();
        Member me = faction.member(viewer.getUUID());
        model.label("Your job: " + jobTitle(faction, me) + "   payday every " + cfg.payrollIntervalMinutes + " min");
        // Job management controls require MANAGE_JOBS. Unlike disband, there is no separate
        // operator bypass here.
        if (Perms.can(viewer, faction, FactionPermission.MANAGE_JOBS)) {
            model.label("New Job Id and Title");
            model.field("job", "guard Gate Guard", "");
            model.bar("Create Job", BLUE, "job create {job}");
            model.bar("Install Starter Pack", GREEN, "job templates vanilla", "Farmer, miner, mason, baker, guard, customs and more");
            PanelModel.Widget create = model.bar("Install Create Pack", GOLD, "job templates create",
                "Andesite smith, brass founder, machinist, track layer, engineer");
            // The Create pack bar is still shown when that mod is absent, only disabled with a
            // reason.
            if (!JobTemplates.createInstalled()) {
                create.disabled("Create is not installed on this server");
            }
            model.label("Look at a block and use /jobsite create <job> to open a workplace.");
        }
        model.gap();
        // Staff shows "/max" only when maxHolders is positive. Two holders with max 0 read "2
        // staff", and with max 3 they read "2/3 staff".
        for (Job job : faction.jobMap().values()) {
            // The built station count is computed for every job but only appears when the job
            // names a station block.
            int sites = JobSites.sitesOfJob(store, faction.id(), job.id()).size();
            model.row(job.title(), cfg.money(job.salary()) + "  " + faction.jobHolders(job.id())
                + (job.maxHolders() > 0 ? "/" + job.maxHolders() : "") + " staff", DARK,
                "job assign " + viewer.getGameProfile().getName() + " " + job.id(),
                job.description(),
                "Department: " + job.department(),
                "Minimum rank: " + job.minimumRank().display(),
                job.stationBlock() == null ? "No station needed" : "Station: " + job.stationBlock() + " (" + sites + " built)",
                orderSummary(job),
                "Click to take this job");
        }
        model.gap();
        for (JobSite site : store.jobSitesOf(faction.id())) {
            // A site whose job no longer resolves is labelled with its raw job id.
            Job job = faction.job(site.jobId());
            model.row((job == null ? site.jobId() : job.title()) + "  level " + site.level(),
                site.pos().getX() + ", " + site.pos().getY() + ", " + site.pos().getZ(), DARK, null,
                site.workers().size() + " clocked in",
                site.deliveries() + " deliveries, " + cfg.money(site.totalPaid()) + " paid",
                "Right click the block to work there");
        }
    }

    /**
     * Joins the labels of the job's work orders after an "Orders: " prefix, or returns a fixed
     * flat-wage text when there are none.
     */
    private static String orderSummary(Job job) {
        if (job.orders().isEmpty()) {
            return "Flat wage, no work orders";
        }
        StringBuilder builder = new StringBuilder("Orders: ");
        for (WorkOrder order : job.orders()) {
            builder.append(order.label()).append(", ");
        }
        // Drops the trailing ", " left by the loop. "Orders: a, b, " becomes "Orders: a, b". The
        // empty case returns earlier, so the cut never reaches the prefix.
        return builder.substring(0, builder.length() - 2);
    }

    /**
     * This page works without a faction. Only the issuing and border controls need one, together
     * with the matching permission.
     */
    private static void identity(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        PassportRecord passport = store.passportOf(viewer.getUUID());
        List<IdRecord> ids = store.idRecordsOf(viewer.getUUID());
        // Only the first record from idRecordsOf is shown as the card, so which card appears
        // depends on the order the store returns.
        IdRecord card = ids.isEmpty() ? null : ids.get(0);
        model.row("ID card", card == null ? "none" : card.serial(), card == null ? DARK : GREEN, null,
            card == null ? "Ask an officer to issue one" : card.factionName() + ", " + card.rank() + ", " + card.jobTitle());
        model.row("Passport", passport == null ? "none" : passport.serial(), passport == null ? DARK : GREEN, null,
            passport == null ? "Ask a border officer to issue one" :
                passport.nationalityName() + ", " + passport.visaMap().size() + " visa(s)");
        model.gap();
        if (card != null) {
            model.bar("Print My ID Card", GREY, "id reprint " + card.serial());
        }
        model.bar("Inspect Held Document", GREY, "id inspect", "Reads the card in your main hand");
        if (passport != null) {
            model.bar("Print My Passport", GOLD, "passport print", "Reprints with current visas and stamps");
        }
        model.gap();
        model.label("Enter Player or Faction Name");
        model.field("subject", "name", "");
        // A null faction short-circuits before Perms.can, so no permission check runs for players
        // outside a faction.
        if (faction != null && Perms.can(viewer, faction, FactionPermission.ISSUE_ID)) {
            model.bar("Issue ID Card", BLUE, "id issue {subject}");
        }
        if (faction != null && Perms.can(viewer, faction, FactionPermission.ISSUE_PASSPORT)) {
            model.bar("Issue Passport", BLUE, "passport issue {subject}");
        }
        if (faction != null && Perms.can(viewer, faction, FactionPermission.GRANT_VISA)) {
            model.bar("Grant Work Visa", GREEN, "passport visa grant {subject} work 30");
            model.bar("Revoke Visa", DARK_RED, "passport visa revoke {subject}");
        }
        // Visa requests are offered to everyone, with the target faction taken from the same
        // subject field used for issuing.
        model.bar("Apply For A Visa", GREY, "passport visa request {subject}", "Enter the faction you want to visit");
        if (faction != null && Perms.can(viewer, faction, FactionPermission.BORDER_CONTROL)) {
            boolean on = faction.flag(FactionFlag.BORDER_CONTROL);
            // As with territory flags, the action sends the inverse of the current border control
            // state.
            model.bar("Border Control: " + (on ? "ON" : "OFF"), on ? GREEN : GREY,
                "f flag border_control " + !on, "Outsiders need a visa on a carried passport");
        }
        model.gap();
        if (passport != null) {
            // Visa rows fall back to the raw faction id when the issuing faction cannot be found.
            for (Visa visa : passport.visaMap().values()) {
                Faction issuer = store.faction(visa.factionId());
                model.row(issuer == null ? visa.factionId() : issuer.displayName(),
                    visa.kind().display() + " until " + TimeUtil.expiry(visa.expiresAt()), DARK, null,
                    "Issued by " + visa.issuedBy());
            }
        }
    }

    /**
     * Server-wide totals and the viewer's own kill and death record need no faction. Only the
     * founding row does.
     */
    private static void stats(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        CisConfig cfg = CisConfig.get();
        PlayerProfile profile = store.profile(viewer);
        model.row("Factions on the server", String.valueOf(store.factions().size()), DARK, null);
        model.row("Claimed chunks", String.valueOf(store.totalClaims()), DARK, null);
        model.row("ID cards issued", String.valueOf(store.idRecords().size()), DARK, null);
        model.row("Passports issued", String.valueOf(store.passports().size()), DARK, null);
        model.row("Your record", profile.kills() + " kills, " + profile.deaths() + " deaths", DARK, null);
        if (faction != null) {
            model.row("Founded", TimeUtil.date(faction.createdAt()) + " by " + faction.createdBy(), DARK, null);
        }
        model.gap();
        model.label("Tier ladder");
        for (Tier tier : Tier.values()) {
            // A tier counts as reached when its level is at or below the faction's tier level, so
            // a player with no faction sees no tier reached.
            boolean reached = faction != null && tier.level() <= faction.tier().level();
            model.row(tier.level() + ". " + tier.display(),
                tier.maxClaims() + " chunks, " + tier.maxMembers() + " members", reached ? GREEN : DARK, null,
                tier.maxHomes() + " homes, " + tier.personalPlots() + " personal plots",
                "Top rank " + tier.highestRank().display(),
                tier.militaryCapacity() + " simultaneous attacks",
                "Costs " + cfg.money(tier.upgradeCost()) + " and " + tier.requiredMembers() + " members");
        }
    }

    private static void list(FactionStore store, PanelModel model, Faction own) {
        model.label("Every faction on the server, strongest first.");
        for (Faction other : store.factionsSorted()) {
            // Without an own faction, every row is treated as NEUTRAL.
            Relation relation = own == null ? Relation.NEUTRAL : own.relationTo(other.id());
            model.row(other.displayName() + "  [" + other.tag() + "]",
                other.tier().display() + "  " + other.size() + " members  " + store.claimCount(other.id()) + " chunks",
                own != null && own.id().equals(other.id()) ? GREEN : relationColor(relation), null,
                other.description().isEmpty() ? "No description" : other.description(),
                "Relation: " + relation.display(),
                "Capital: " + other.capitalDescription(),
                "War points: " + other.warPoints());
        }
    }

    private static void members(FactionStore store, PanelModel model, ServerPlayer viewer, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        model.label("Enter Player Name");
        model.field("player", "player name", "");
        model.bar("Promote", GREEN, "f promote {player}");
        model.bar("Demote", GOLD, "f demote {player}");
        model.bar("Kick", DARK_RED, "f kick {player}");
        // The {job} placeholder refers to the job field that is added just below this bar.
        model.bar("Assign Job", BLUE, "job assign {player} {job}");
        model.label("Job Id");
        model.field("job", "guard", "");
        model.gap();
        model.label("Roster");
        for (Member member : faction.members()) {
            // A member is online when the server's player list resolves their uuid. Offline
            // members show the last-seen time from their stored profile.
            boolean online = store.server().getPlayerList().getPlayer(member.uuid()) != null;
            model.row(member.name(), member.rank().display(), online ? GREEN : DARK, null,
                online ? "Online" : "Last seen " + TimeUtil.ago(store.profile(member.uuid(), member.name()).lastSeen()),
                "Job: " + (faction.job(member.jobId()) == null ? "none" : faction.job(member.jobId()).title()),
                "Joined " + TimeUtil.date(member.joinedAt()),
                "Contributed " + CisConfig.get().money(member.contributed()));
        }
    }

    private static void ranks(PanelModel model, Faction faction) {
        if (faction == null) {
            noFaction(model);
            return;
        }
        model.label("Tier " + faction.tier().display() + " unlocks ranks up to " + faction.tier().highestRank().display() + ".");
        for (Rank rank : Rank.values()) {
            // A rank is unlocked when its weight does not exceed the weight of the tier's highest
            // rank. Locked rows are grey but still show their member count.
            boolean unlocked = rank.weight() <= faction.tier().highestRank().weight();
            StringBuilder perms = new StringBuilder();
            // Permission ids are joined with spaces and trimmed, and an empty set is shown as
            // "none".
            for (FactionPermission permission : faction.permissionsOf(rank)) {
                perms.append(permission.id()).append(" ");
            }
            model.row(rank.display() + "  (weight " + rank.weight() + ")", faction.countRank(rank) + " member(s)",
                unlocked ? DARK : GREY, null,
                unlocked ? "Available at this tier" : "Locked until a higher tier",
                "Permissions: " + (perms.length() == 0 ? "none" : perms.toString().trim()));
        }
    }

    /**
     * Static reference rows with no actions, the same for every viewer and faction.
     */
    private static void tutorial(PanelModel model) {
        model.label("1. Operators create factions");
        model.row("/f create <id> <name>", "operator", DARK, null, "Creating a faction does not join it, exactly like /team");
        model.label("2. Filling the roster");
        model.row("/f join <faction> <player>", "operator", DARK, null);
        model.row("/f rank set <player> <rank>", "in faction", DARK, null);
        model.label("3. Land");
        model.row("/f claim", "takes the chunk you stand in", DARK, null, "New claims must touch land you already own");
        model.label("4. Money and work");
        model.row("/job templates vanilla", "installs a working economy", DARK, null);
        model.row("/jobsite create <job>", "turns a block into a workplace", DARK, null,
            "Right click the block to clock in and hand in work orders");
        model.label("5. Papers");
        model.row("/id issue <player>", "prints an ID card", DARK, null);
        model.row("/passport issue <player>", "prints a passport", DARK, null);
        model.label("6. War");
        model.row("Justify, declare, then attack chunk by chunk", "", DARK, null,
            "Take the capital and the war ends");
    }

    // ------------------------------------------------------------------
    // Survey maps
    // ------------------------------------------------------------------

    /**
     * Builds an 11 by 11 survey of the chunks around the viewer, spaced by the
     * clamped zoom step, with ownership and sampled terrain for each cell.
     */
    public static void buildMap(ServerPlayer viewer, PanelModel model, Faction own, int zoom, boolean targeting, String intent) {
        // Reads the store without a null check, unlike build.
        FactionStore store = FactionStore.get();
        ServerLevel level = viewer.serverLevel();
        String world = Worlds.dimensionId(level);
        ChunkPos centre = viewer.chunkPosition();
        // Zoom is clamped to 1 through 8, so 0 or a negative value becomes 1 and 20 becomes 8.
        int scale = Math.max(1, Math.min(8, zoom));

        PanelModel.MapView view = new PanelModel.MapView();
        view.zoom = scale;
        view.centreX = centre.x;
        view.centreZ = centre.z;
        view.columns = MAP_COLUMNS;
        view.rows = MAP_ROWS;
        view.targeting = targeting;
        view.mode = intent;
        // baseHeight is the surface height at the middle block of the viewer's chunk, the same
        // sample point sampleTerrain uses for each cell.
        view.baseHeight = level.getHeight(Heightmap.Types.WORLD_SURFACE,
            (centre.x << 4) + 8, (centre.z << 4) + 8);

        // For 11 columns the radius is 5, so the offsets run from -5 to 5 around the centre.
        int radius = MAP_COLUMNS / 2;
        for (int row = 0; row < MAP_ROWS; row++) {
            for (int column = 0; column < MAP_COLUMNS; column++) {
                // Offsets are multiplied by the zoom step. At scale 2, column 0 is centre.x - 10
                // and column 10 is centre.x + 10, so the grid spans 21 chunks while still showing
                // 11 cells.
                int x = centre.x + (column - radius) * scale;
                int z = centre.z + (row - radius) * scale;
                // Only the middle cell is marked as the viewer's position.
                boolean here = row == radius && column == radius;
                Claim claim = store.claimAt(world, x, z);
                Faction owner = Territory.owner(claim);
                Siege siege = WarManager.siegeAt(world, x, z);
                String ownerLabel = claim == null ? "Wilderness" : claim.describeOwner(owner == null ? null : owner.displayName());
                StringBuilder note = new StringBuilder();
                // The capital marker and the siege progress are concatenated into one note, and a
                // cell can carry both.
                if (owner != null && owner.isCapital(world, x, z)) {
                    note.append("CAPITAL  ");
                }
                if (siege != null) {
                    note.append("under attack ").append(siege.percent()).append("%");
                }
                // The cell is registered with the view first and then given its terrain, so
                // sampleTerrain only fills in height and colour.
                PanelModel.Cell cell = view.cell(x, z, cellColour(own, claim, owner), ownerLabel, note.toString(), here,
                    cellAction(own, claim, intent, targeting, x, z));
                sampleTerrain(level, cell, x, z);
            }
        }
        model.map = view;
    }

    /**
     * The claim intent is checked first. There, a player with no faction gets no action, and every
     * other cell becomes claimat or unclaimat. Only cells whose claim belongs to the viewer's
     * faction, matched case-insensitively, become unclaimat. Otherwise targeting turns claimed
     * cells into attack orders, and wilderness cells stay inert.
     */
    private static String cellAction(Faction own, Claim claim, String intent, boolean targeting, int x, int z) {
        if ("claim".equals(intent)) {
            if (own == null) {
                return null;
            }
            boolean ours = claim != null && own.id().equalsIgnoreCase(claim.factionId());
            return (ours ? "f unclaimat " : "f claimat ") + x + " " + z;
        }
        if (targeting && claim != null) {
            return "f war attack " + x + " " + z;
        }
        return null;
    }

    private static void sampleTerrain(ServerLevel level, PanelModel.Cell cell, int x, int z) {
        // Only chunks the level already has are sampled. Others get a fixed height of 64 and a
        // dark colour, and are flagged as not loaded.
        if (!level.hasChunk(x, z)) {
            cell.loaded = false;
            cell.height = 64;
            cell.terrain = "#242424";
            return;
        }
        // Samples the middle block of the chunk, so chunk 3 is sampled at block 56 and chunk -1 at
        // block -8.
        int sampleX = (x << 4) + 8;
        int sampleZ = (z << 4) + 8;
        int height = level.getHeight(Heightmap.Types.WORLD_SURFACE, sampleX, sampleZ);
        // The WORLD_SURFACE height is one above the topmost block, so height - 1 is the ground
        // block. It is clamped to the minimum build height for columns with no blocks.
        BlockPos groundPos = new BlockPos(sampleX, Math.max(level.getMinBuildHeight(), height - 1), sampleZ);
        BlockState ground = level.getBlockState(groundPos);
        MapColor colour = ground.getMapColor(level, groundPos);
        cell.height = height;
        // Masks the map colour to its low 24 bits and formats it as six hex digits.
        cell.terrain = String.format("#%06X", colour.col & 0xFFFFFF);
    }

    private static void map(FactionStore store, PanelModel model, ServerPlayer viewer, Faction own, int zoom, boolean targeting) {
        // The intent is "target" or "view" depending on targeting, and the status text is the same
        // either way.
        buildMap(viewer, model, own, zoom, targeting, targeting ? "target" : "view");
        model.status = "Targeting turns a tile click into an attack order.";
    }

    private static void claimMap(PanelModel model, ServerPlayer viewer, Faction own, int zoom) {
        // Targeting is forced off, and cellAction checks the claim intent first anyway, so clicks
        // here never become attack orders.
        buildMap(viewer, model, own, zoom, false, "claim");
        model.status = own == null ? "You are not in a faction, so there is nothing to claim."
            : "Click a tile to claim it. Click your own land to release it.";
    }

    /**
     * Unclaimed cells are dark grey. Faction claims whose owner cannot be resolved are a darker
     * grey. The viewer's own claims are green, and any other faction's claims take the relation
     * colour. A viewer with no faction sees those as NEUTRAL, which relationColor maps to BLUE.
     */
    private static String cellColour(Faction own, Claim claim, Faction owner) {
        if (claim == null) {
            return "#2E2E2E";
        }
        return switch (claim.type()) {
            case SAFEZONE -> "#C8A020";
            case WARZONE -> RED;
            case PERSONAL -> "#2F8F8F";
            case FACTION -> {
                if (owner == null) {
                    yield "#404040";
                }
                if (own != null && own.id().equals(owner.id())) {
                    yield GREEN;
                }
                Relation relation = own == null ? Relation.NEUTRAL : own.relationTo(owner.id());
                yield relationColor(relation);
            }
        };
    }

    private static void noFaction(PanelModel model) {
        model.label("You are not in a faction. An operator has to add you to one.");
    }

    private static String jobTitle(Faction faction, Member member) {
        if (member == null) {
            return "none";
        }
        Job job = faction.job(member.jobId());
        return job == null ? "none" : job.title();
    }

    private static String ownerName(FactionStore store, Claim claim) {
        Faction owner = store.faction(claim.factionId());
        return owner == null ? null : owner.displayName();
    }

    /**
     * NEUTRAL and any relation not listed fall through to BLUE.
     */
    private static String relationColor(Relation relation) {
        return switch (relation) {
            case ALLY -> "#8A4FA0";
            case TRUCE -> GREEN;
            case ENEMY -> RED;
            case WAR -> "#B01E1E";
            default -> BLUE;
        };
    }

    /**
     * Copies the banner's base colour and then its layers in the order the banner returns them.
     */
    private static PanelModel.Flag flag(Faction faction) {
        if (!faction.hasBanner()) {
            return null;
        }
        PanelModel.Flag flag = new PanelModel.Flag();
        flag.base = faction.banner().baseColor();
        for (FactionBanner.Layer layer : faction.banner().layers()) {
            flag.layer(layer.patternName(), layer.color());
        }
        return flag;
    }

    /**
     * getColor returns null for formatting codes without a colour, such as bold, and those become
     * white. Colours are zero-padded to six digits, so 0xAA becomes "#0000AA".
     */
    private static String hex(ChatFormatting formatting) {
        Integer value = formatting.getColor();
        return value == null ? "#FFFFFF" : String.format("#%06X", value);
    }
}

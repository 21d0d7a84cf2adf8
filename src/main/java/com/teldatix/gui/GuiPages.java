/*
 * Builds every page of the faction menu as a grid of clickable item buttons. `render` picks the
 * builder for `menu.page()`, and each builder reads the menu's store, viewer, faction, target,
 * zoom and targeting state to lay out icons. It places them with `bar` (a whole row), `slot` (one
 * cell) or a direct `menu.set` on a raw index. Each button's action either switches page with
 * `go`, runs or prefills a chat command with `run` or `prompt`, or calls a war, claim or job
 * service and shows the returned `Outcome` through `feedback`. Most page builders stop early on a
 * null faction. The map page changes zoom or targeting on the menu and then calls `render` again
 * to rebuild itself from that state.
 */
package com.teldatix.gui;

import com.teldatix.config.CisConfig;
import com.teldatix.credential.IdRecord;
import com.teldatix.credential.PassportRecord;
import com.teldatix.job.JobSite;
import com.teldatix.job.JobSites;
import com.teldatix.job.JobTemplates;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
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
import com.teldatix.store.ClaimService;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Outcome;
import com.teldatix.util.Perms;
import com.teldatix.util.TimeUtil;
import com.teldatix.util.Worlds;
import com.teldatix.war.Siege;
import com.teldatix.war.War;
import com.teldatix.war.WarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;

/** Every page of the faction menu. */
public final class GuiPages {

    /**
     * Only static builders live here, so the constructor is private and no instance is ever made.
     */
    private GuiPages() {
    }

    /** Draws the page the menu is currently showing. */
    public static void render(FactionMenu menu) {
        // A null page throws from this switch. A page constant with no case here leaves the menu
        // unfilled, because an enum switch statement does not have to cover every constant.
        switch (menu.page()) {
            case OVERVIEW -> overview(menu);
            case FACTION -> faction(menu);
            case LAND -> land(menu);
            case WAR -> war(menu);
            case DIPLOMACY -> diplomacy(menu);
            case JOBS -> jobs(menu);
            case IDENTITY -> identity(menu);
            case STATS -> stats(menu);
            case LIST -> list(menu);
            case MAP -> map(menu);
            case MEMBERS -> members(menu);
            case RANKS -> ranks(menu);
            case JOB_STATION -> jobStation(menu);
            case TUTORIAL -> tutorial(menu);
        }
    }

    // -- pages -----------------------------------------------------------------

    /** The landing screen. A few buttons for somebody with no faction, a dashboard for everybody else. */
    private static void overview(FactionMenu menu) {
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        Faction faction = menu.faction();
        // The config is read once so every label on this page uses the same snapshot.
        CisConfig config = CisConfig.get();

        // Someone with no faction gets only rows 0, 2 and 3, and the method returns before any
        // member or profile lookup that would need a faction.
        if (faction == null) {
            bar(menu, 0, Icons.button(Items.GRAY_CONCRETE,
                    Component.literal("You are not in a faction")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD),
                    "Factions are created by operators.",
                    "Ask one to add you with /f join <faction> <you>."), null);
            bar(menu, 2, Icons.button(Items.SPYGLASS,
                    Component.literal("Browse the factions list").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                    m -> m.go(GuiPage.LIST));
            bar(menu, 3, Icons.button(Items.WRITTEN_BOOK,
                    Component.literal("Tutorial").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                    m -> m.go(GuiPage.TUTORIAL));
            return;
        }

        // `me` can still be null while `faction` is set; the header then shows "-" for the rank
        // instead of dereferencing it.
        Member me = faction.member(viewer.getUUID());
        PlayerProfile profile = store.profile(viewer);

        slot(menu, 0, 0, Icons.button(Items.SHIELD,
                Component.literal(faction.displayName()).withStyle(faction.chatColor(), ChatFormatting.BOLD),
                "[" + faction.tag() + "]", "Tier: " + faction.tier().display(),
                "Your rank: " + (me == null ? "-" : me.rank().display())), null);

        // The row 0 chips at columns 2 to 7 are counters; only members, claims and wars navigate,
        // and the rest pass a null action so clicking does nothing.
        slot(menu, 0, 2, chip(Items.PLAYER_HEAD, faction.size() + " Members",
                "Cap for this tier: " + faction.tier().maxMembers()), m -> m.go(GuiPage.MEMBERS));
        // The cap shown is whatever `maxClaims` derives from `claimsPerMember`, so it tracks the
        // config value rather than a fixed tier number.
        slot(menu, 0, 3, chip(Items.GRASS_BLOCK, store.claimCount(faction.id()) + " Claims",
                "Cap: " + faction.maxClaims(config.claimsPerMember)), m -> m.go(GuiPage.LAND));
        slot(menu, 0, 4, chip(Items.GOLD_INGOT, config.money(faction.treasury()), "Faction treasury"), null);
        slot(menu, 0, 5, chip(Items.EMERALD, config.money(profile.wallet()), "Your wallet"), null);
        slot(menu, 0, 6, chip(Items.IRON_SWORD, store.warsOf(faction.id()).size() + " Wars",
                "War points: " + faction.warPoints()), m -> m.go(GuiPage.WAR));
        slot(menu, 0, 7, chip(Items.BEACON, "Capital", faction.capitalDescription()), null);

        // Row 1 is filled only when a message of the day exists; with an empty motd this method
        // leaves that row alone.
        if (!faction.motd().isEmpty()) {
            bar(menu, 1, Icons.button(Items.PAPER,
                    Component.literal(faction.motd()).withStyle(ChatFormatting.YELLOW),
                    "Message of the day"), null);
        }

        bar(menu, 2, Icons.button(Items.FILLED_MAP,
                        Component.literal("Territory Map").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        "See who owns the land around you"),
                m -> m.go(GuiPage.MAP));

        // The four shortcuts sit at the odd columns 1, 3, 5 and 7 of row 3, with empty cells
        // between them.
        slot(menu, 3, 1, Icons.button(Items.OAK_DOOR,
                        Component.literal("Faction Home").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        "Warp to the main home"),
                m -> m.run("/f home"));
        slot(menu, 3, 3, Icons.button(Items.IRON_PICKAXE,
                Component.literal("Jobs").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), "Work, stations and pay"),
                m -> m.go(GuiPage.JOBS));
        slot(menu, 3, 5, Icons.button(Items.PAPER,
                        Component.literal("Identity").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "ID cards, passports and visas"),
                m -> m.go(GuiPage.IDENTITY));
        slot(menu, 3, 7, Icons.button(Items.WRITTEN_BOOK,
                        Component.literal("Tutorial").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.TUTORIAL));
    }

    private static void faction(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        ServerPlayer viewer = menu.viewer();
        // The next tier is looked up before the max check but is only dereferenced in the else
        // branch, so a top-tier faction never touches it.
        Tier next = faction.tier().next();

        bar(menu, 0, Icons.button(Items.GRAY_CONCRETE,
                        Component.literal("Invite Player").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "Send an invitation to join"),
                m -> m.prompt("/f invite ", "Type the name of the player to invite:"));

        bar(menu, 1, Icons.button(Items.GRAY_CONCRETE,
                        Component.literal("Manage Members").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "Ranks, jobs, titles and kicks"),
                m -> m.go(GuiPage.MEMBERS));

        slot(menu, 2, 0, Icons.button(Items.GRAY_CONCRETE,
                        Component.literal("Faction Chat").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "Switch your chat to the faction channel", "Or use /fc <message>"),
                m -> m.run("/f chat faction"));
        slot(menu, 2, 2, Icons.button(Items.GOLDEN_HELMET,
                        Component.literal("Ranks & Permissions").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.RANKS));
        slot(menu, 2, 4, Icons.button(Items.BEACON,
                        Component.literal("Set Capital Here").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        "The seat of government",
                        "Currently: " + faction.capitalDescription(), "Losing it loses the war"),
                m -> m.run("/f capital set"));
        slot(menu, 2, 6, Icons.button(Items.NAME_TAG,
                        Component.literal("Edit Profile").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "Name, tag, colour, description, motd"),
                m -> m.prompt("/f desc ", "Faction profile commands: /f desc, /f motd, /f tag, /f color"));

        // Row 3 is drawn first as a full bar, so the disband button below overwrites only its last
        // cell, column 8.
        if (faction.tier().isMax()) {
            bar(menu, 3, Icons.button(Items.GREEN_CONCRETE,
                            Component.literal("Highest tier reached").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                            faction.tier().display()),
                    null);
        } else {
            // The lore compares the next tier's required members with the current size, but the
            // click runs `/f upgrade` whatever those numbers are; the check is left to the
            // command.
            bar(menu, 3, Icons.button(Items.GREEN_CONCRETE,
                            Component.literal("Tier Up to " + next.display()).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                            "Cost: " + CisConfig.get().money(next.upgradeCost()),
                            "Needs " + next.requiredMembers() + " members, you have " + faction.size(),
                            "Unlocks " + next.maxClaims() + " chunks, " + next.maxMembers() + " members",
                            "Top rank: " + next.highestRank().display()),
                    m -> m.run("/f upgrade"));
        }

        // An operator sees the disband button even without the faction's DISBAND permission.
        if (Perms.isOp(viewer) || Perms.can(viewer, faction, FactionPermission.DISBAND)) {
            slot(menu, 3, 8, Icons.button(Items.RED_CONCRETE,
                            Component.literal("Disband Faction").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                            "This cannot be undone"),
                    m -> m.prompt("/f disband " + faction.id(), "Confirm by running the command below:"));
        }
    }

    private static void land(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        // Chunk and dimension are taken once, when the page is drawn, and the claim and unclaim
        // lambdas capture them.
        ChunkPos chunk = viewer.chunkPosition();
        String dimension = Worlds.dimensionId(viewer.level());
        // `here` is null for unclaimed land, which the lore shows as "wilderness".
        Claim here = store.claimAt(dimension, chunk.x, chunk.z);
        PlayerProfile profile = store.profile(viewer);

        bar(menu, 0, Icons.button(Items.GRASS_BLOCK,
                        Component.literal("Claim this chunk").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        "Chunk " + chunk.x + ", " + chunk.z,
                        "Owner: " + (here == null ? "wilderness" : here.describeOwner(ownerName(store, here))),
                        "Used: " + store.claimCount(faction.id()) + " / " + faction.maxClaims(CisConfig.get().claimsPerMember)),
                m -> {
                    // The lambda uses the chunk captured at render time, so a player who walks off
                    // after opening the menu still claims the chunk shown in the lore.
                    ClaimService.Result result = ClaimService.claim(m.viewer(), dimension, chunk.x, chunk.z);
                    // `ClaimService.Result` is repacked into an `Outcome` because `feedback` takes
                    // that type.
                    m.feedback(new Outcome(result.success(), result.message()));
                });

        bar(menu, 1, Icons.button(Items.FILLED_MAP,
                        Component.literal("Territory Map").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        "Zoom, inspect and target chunks"),
                m -> m.go(GuiPage.MAP));

        slot(menu, 2, 0, Icons.button(Items.SHEARS,
                        Component.literal("Unclaim this chunk").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> {
                    ClaimService.Result result = ClaimService.unclaim(m.viewer(), dimension, chunk.x, chunk.z);
                    m.feedback(new Outcome(result.success(), result.message()));
                });
        // The icon, label and colour all read the same `autoClaim` value, so the button shows the
        // state at render time; the click only runs `/f auto` and leaves the redraw to the menu.
        slot(menu, 2, 2, Icons.button(profile.autoClaim() ? Items.LIME_CONCRETE : Items.GRAY_CONCRETE,
                        Component.literal("Autoclaim: " + (profile.autoClaim() ? "ON" : "OFF"))
                                .withStyle(profile.autoClaim() ? ChatFormatting.GREEN : ChatFormatting.GRAY, ChatFormatting.BOLD),
                        "Claim land as you walk"),
                m -> m.run("/f auto"));
        slot(menu, 2, 4, Icons.button(Items.OAK_DOOR,
                        Component.literal("Set Home Here").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        "Homes: " + faction.homeMap().size() + " / " + faction.tier().maxHomes()),
                m -> m.prompt("/f sethome main", "Name the home, then run:"));
        slot(menu, 2, 6, Icons.button(Items.COMPASS,
                        Component.literal("Faction Homes").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                m -> m.run("/f homes"));
        slot(menu, 2, 8, Icons.button(Items.BARRIER,
                        Component.literal("Unclaim Everything").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        "Releases every chunk the faction owns"),
                m -> m.prompt("/f unclaimall", "Confirm by running:"));

        // Flags take row 3 one column each; once nine are placed the loop stops, so any further
        // flags get no button here.
        int column = 0;
        for (FactionFlag flag : FactionFlag.values()) {
            if (column > 8) {
                break;
            }
            // `on` is the flag's state at render time, and the click sends its negation; true
            // shows "Click to turn off" and sends `false`.
            boolean on = faction.flag(flag);
            slot(menu, 3, column, Icons.button(on ? Items.LIME_DYE : Items.GRAY_DYE,
                            Component.literal(flag.id()).withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY, ChatFormatting.BOLD),
                            flag.description(), "Click to turn " + (on ? "off" : "on")),
                    m -> m.run("/f flag " + flag.id() + " " + !on));
            column++;
        }
    }

    private static void war(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        // The target is a faction id set by the list page in select mode (`go(GuiPage.WAR, id)`);
        // it is null until one is picked.
        String targetId = menu.target();
        // An id with no matching faction comes back as null here and is handled exactly like
        // having no target.
        Faction enemy = targetId == null ? null : store.faction(targetId);
        ChunkPos chunk = viewer.chunkPosition();
        String dimension = Worlds.dimensionId(viewer.level());

        slot(menu, 0, 0, Icons.button(Items.TARGET,
                        Component.literal(enemy == null ? "Select Enemy Faction" : "Target: " + enemy.displayName())
                                .withStyle(enemy == null ? ChatFormatting.GRAY : ChatFormatting.RED, ChatFormatting.BOLD),
                        enemy == null ? "Click to pick from the factions list" : "Relation: " + faction.relationTo(enemy.id()).display()),
                m -> m.go(GuiPage.LIST, "select"));

        // A war case is looked up only once an enemy is chosen; otherwise `war` stays null and the
        // case slot shows the "No case open" text.
        War war = enemy == null ? null : store.openWarBetween(faction.id(), enemy.id());
        slot(menu, 0, 2, Icons.button(Items.PAPER,
                        Component.literal(war == null ? "No case open" : war.kind().display() + ": " + war.state().display())
                                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        war == null ? "Justify a war to open one" : "Justification: " + war.justification(),
                        war == null ? "" : "Score " + war.attackerScore() + " - " + war.defenderScore()),
                null);

        slot(menu, 0, 4, Icons.button(Items.BEACON,
                        Component.literal("Capital").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                        faction.capitalDescription(), "Set it from the Faction tab"),
                null);

        // Running attacks are counted by `WarManager` and compared with the tier's capacity only
        // for display; the limit is not enforced here.
        slot(menu, 0, 6, Icons.button(Items.CLOCK,
                        Component.literal("Military capacity").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        WarManager.attacksOf(faction.id()) + " / " + faction.tier().militaryCapacity() + " attacks running",
                        "Tier " + faction.tier().display()),
                null);

        // The justify button is drawn even without a target; the lambda checks `enemy` at click
        // time and reports a failure instead of prompting.
        bar(menu, 1, Icons.button(Items.PURPLE_CONCRETE,
                        Component.literal("Justify War").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD),
                        "Draw up a casus belli against the target",
                        "Cost: " + CisConfig.get().money(CisConfig.get().warJustifyCost),
                        "Valid for " + CisConfig.get().warJustificationMinutes + " minutes"),
                m -> {
                    // `enemy` is captured when the page is drawn, so the check reflects the target
                    // at that moment, not any later change.
                    if (enemy == null) {
                        m.feedback(Outcome.fail("Pick a target faction first"));
                        return;
                    }
                    m.prompt("/f war justify " + enemy.id() + " ", "Give the reason for war, then run:");
                });

        // Declaring goes straight to `WarManager.declare`, and its `Outcome` is shown as is; the
        // lore only describes the tier's war kind.
        bar(menu, 2, Icons.button(Items.RED_CONCRETE,
                        Component.literal("Start War / Raid").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        faction.tier().fullWar() ? "Your tier can wage a full war" : "Your tier can run raids only",
                        "Requires a standing justification"),
                m -> {
                    if (enemy == null) {
                        m.feedback(Outcome.fail("Pick a target faction first"));
                        return;
                    }
                    m.feedback(WarManager.declare(m.viewer(), faction, enemy));
                });

        // This bar fills all of row 3, and the slots placed after it overwrite columns 0, 1, 7, 8
        // and one column per siege from 2 up. With two sieges, columns 4 to 6 still launch the
        // attack.
        bar(menu, 3, Icons.button(Items.ORANGE_CONCRETE,
                        Component.literal("Launch Attack on Chunk").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        "Block X " + (chunk.x * 16) + "   Block Z " + (chunk.z * 16),
                        "Chunk " + chunk.x + ", " + chunk.z,
                        "Stand in or beside the chunk you want"),
                m -> m.feedback(WarManager.launchAttack(m.viewer(), dimension, chunk.x, chunk.z)));

        slot(menu, 3, 0, Icons.button(Items.LIGHT_GRAY_CONCRETE,
                        Component.literal("Call Rally Point").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        faction.rallyDescription()),
                m -> m.feedback(WarManager.callRally(m.viewer())));
        slot(menu, 3, 1, Icons.button(Items.BLUE_CONCRETE,
                        Component.literal("Manage Alliances").withStyle(ChatFormatting.BLUE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.DIPLOMACY));
        slot(menu, 3, 7, Icons.button(Items.GREEN_CONCRETE,
                        Component.literal("Propose White Peace").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        "Ends the war with no territory changing hands",
                        war != null && war.whitePeaceOfferedBy() != null ? "An offer is already on the table" : "Both sides must agree"),
                m -> {
                    if (enemy == null) {
                        m.feedback(Outcome.fail("Pick a target faction first"));
                        return;
                    }
                    m.feedback(WarManager.offerWhitePeace(m.viewer(), faction, enemy));
                });
        slot(menu, 3, 8, Icons.button(Items.LIGHT_GRAY_CONCRETE,
                        Component.literal("Surrender").withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD),
                        "Pays " + CisConfig.get().surrenderReparationPercent + "% of the treasury"),
                m -> {
                    if (enemy == null) {
                        m.feedback(Outcome.fail("Pick a target faction first"));
                        return;
                    }
                    // Surrender is only prefilled as a command, so the treasury payment needs the
                    // player to send it explicitly.
                    m.prompt("/f war surrender " + enemy.id(), "Confirm the surrender by running:");
                });

        // Running sieges of this faction, at most five, between the alliance and peace buttons.
        List<Siege> sieges = WarManager.siegesOf(faction.id());
        // The `i < 5` bound keeps siege icons in columns 2 to 6, clear of the buttons at columns 1
        // and 7.
        for (int i = 0; i < sieges.size() && i < 5; i++) {
            Siege siege = sieges.get(i);
            slot(menu, 3, 2 + i, Icons.button(Items.CRIMSON_BUTTON,
                            Component.literal(siege.percent() + "% " + siege.chunkX() + ", " + siege.chunkZ())
                                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                            siege.attackerId() + " attacking " + siege.defenderId(),
                            siege.contested() ? "Contested" : "Uncontested",
                            siege.capital() ? "THIS IS A CAPITAL" : ""),
                    null);
        }
    }

    private static void diplomacy(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        FactionStore store = menu.store();
        bar(menu, 0, Icons.button(Items.BELL,
                        Component.literal("Diplomacy").withStyle(ChatFormatting.BLUE, ChatFormatting.BOLD),
                        "Left click to offer an alliance", "Right click to set them as an enemy",
                        "Alliances and truces need both sides to agree"),
                null);

        int index = 0;
        // The own faction is skipped before `index` advances, so the grid has no gap; at most 27
        // others fit in rows 1 to 3.
        for (Faction other : store.factionsSorted()) {
            if (other.id().equals(faction.id())) {
                continue;
            }
            if (index >= 27) {
                break;
            }
            Relation relation = faction.relationTo(other.id());
            // `index / 9` picks the row below the header and `index % 9` the column; index 10
            // lands on row 2, column 1.
            slot(menu, 1 + index / 9, index % 9, Icons.button(relationIcon(relation),
                            Component.literal(other.displayName()).withStyle(other.chatColor(), ChatFormatting.BOLD),
                            "Relation: " + relation.display(),
                            "Tier " + other.tier().display() + ", " + other.size() + " members",
                            "Left click: offer " + (relation == Relation.ALLY ? "truce" : "alliance"),
                            "Right click: declare them an enemy"),
                    m -> {
                        // A right click always declares enmity; a left click offers a truce to an
                        // ally and an alliance to any other relation.
                        if (m.rightClicked()) {
                            m.run("/f relation enemy " + other.id());
                        } else {
                            m.run("/f relation " + (relation == Relation.ALLY ? "truce" : "ally") + " " + other.id());
                        }
                    });
            index++;
        }
    }

    private static void jobs(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        Member me = faction.member(viewer.getUUID());
        // With no membership record, `mine` is null and the job card shows the "no job" text.
        Job mine = me == null ? null : faction.job(me.jobId());
        CisConfig config = CisConfig.get();

        slot(menu, 0, 0, Icons.button(Items.IRON_PICKAXE,
                        Component.literal(mine == null ? "You hold no job" : "Your job: " + mine.title())
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        mine == null ? "Ask an officer for /job assign" : mine.description(),
                        mine == null ? "" : "Salary " + config.money(mine.salary()) + " every " + config.payrollIntervalMinutes + " min"),
                null);

        slot(menu, 0, 2, Icons.button(Items.CRAFTING_TABLE,
                        Component.literal(store.jobSitesOf(faction.id()).size() + " job stations").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        "Right click a registered block to work there", "Build one with /jobsite create <job>"),
                null);

        // Only members allowed MANAGE_JOBS see the create and template buttons in row 0; others
        // find those cells unfilled.
        if (Perms.can(viewer, faction, FactionPermission.MANAGE_JOBS)) {
            slot(menu, 0, 4, Icons.button(Items.WRITABLE_BOOK,
                            Component.literal("Create a job").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                    m -> m.prompt("/job create ", "Pick an id and a title, then run:"));
            slot(menu, 0, 6, Icons.button(Items.WHEAT,
                            Component.literal("Install the starter pack").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                            "Farmer, miner, mason, guard, customs and more"),
                    m -> m.run("/job templates vanilla"));
            // The Create pack button appears for managers even when Create is missing; only its
            // colour and lore change, and the click still runs the command.
            slot(menu, 0, 7, Icons.button(Items.COPPER_INGOT,
                            Component.literal("Install the Create pack")
                                    .withStyle(JobTemplates.createInstalled() ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY, ChatFormatting.BOLD),
                            JobTemplates.createInstalled() ? "Andesite smith, brass founder, machinist, track layer" : "Create is not installed on this server"),
                    m -> m.run("/job templates create"));
        }

        // Jobs take rows 1 to 3, so a faction with more than 27 jobs shows only the first 27 the
        // map yields.
        int index = 0;
        for (Job job : faction.jobMap().values()) {
            if (index >= 27) {
                break;
            }
            // The lore grows per job: station lines only when a station block is set, plus one
            // line per work order.
            List<String> lore = new ArrayList<>();
            lore.add(job.department());
            lore.add(config.money(job.salary()) + " per payday");
            lore.add(faction.jobHolders(job.id()) + " holder(s), minimum rank " + job.minimumRank().display());
            if (job.stationBlock() != null) {
                lore.add("Station: " + job.stationBlock());
                lore.add(JobSites.sitesOfJob(store, faction.id(), job.id()).size() + " built");
            }
            for (WorkOrder order : job.orders()) {
                lore.add("Order: " + order.label() + " for " + config.money(order.pay()));
            }
            lore.add("Click to be assigned, if your rank allows it");
            slot(menu, 1 + index / 9, index % 9, Icons.button(Items.LEATHER_CHESTPLATE,
                            Component.literal(job.title()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                            lore.toArray(new String[0])),
                    m -> m.run("/job assign " + m.viewer().getGameProfile().getName() + " " + job.id()));
            index++;
        }
    }

    /**
     * This page works without a faction; only the issuing and border buttons further down need
     * one.
     */
    private static void identity(FactionMenu menu) {
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        Faction faction = menu.faction();
        PassportRecord passport = store.passportOf(viewer.getUUID());
        List<IdRecord> cards = store.idRecordsOf(viewer.getUUID());
        // Only the first ID record is shown and reprinted; any others for this player are ignored
        // here.
        IdRecord card = cards.isEmpty() ? null : cards.get(0);

        slot(menu, 0, 0, Icons.button(Items.PAPER,
                        Component.literal(card == null ? "No ID card on record" : "ID " + card.serial())
                                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        card == null ? "Ask an officer to issue one" : card.factionName() + ", " + card.rank(),
                        card == null ? "" : "Status: " + (card.valid() ? "valid" : "not valid")),
                null);

        slot(menu, 0, 2, Icons.button(Items.WRITTEN_BOOK,
                        Component.literal(passport == null ? "No passport" : "Passport " + passport.serial())
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        passport == null ? "Ask a border officer to issue one" : passport.visaMap().size() + " visa(s), " + passport.stamps().size() + " stamp(s)"),
                null);

        // The print buttons appear only when the matching record exists, since they need its
        // serial or passport.
        if (card != null) {
            slot(menu, 1, 0, Icons.button(Items.PAPER,
                            Component.literal("Print my ID card").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                    m -> m.run("/id reprint " + card.serial()));
        }
        if (passport != null) {
            slot(menu, 1, 2, Icons.button(Items.BOOK,
                            Component.literal("Print my passport").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                            "Reprints with current visas and stamps"),
                    m -> m.run("/passport print"));
            slot(menu, 1, 4, Icons.button(Items.MAP,
                            Component.literal("Apply for a visa").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                    m -> m.prompt("/passport visa request ", "Name the faction you want to visit:"));
        }

        // `faction != null` is checked first so `Perms.can` is never asked about a missing
        // faction.
        if (faction != null && Perms.can(viewer, faction, FactionPermission.ISSUE_ID)) {
            bar(menu, 2, Icons.button(Items.LIGHT_GRAY_CONCRETE,
                            Component.literal("Issue an ID card").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                            "For a member of your faction"),
                    m -> m.prompt("/id issue ", "Name the member to issue a card to:"));
        }
        if (faction != null && Perms.can(viewer, faction, FactionPermission.ISSUE_PASSPORT)) {
            bar(menu, 3, Icons.button(Items.LIGHT_GRAY_CONCRETE,
                            Component.literal("Issue a passport").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                            "Border control paperwork"),
                    m -> m.prompt("/passport issue ", "Name the player to issue a passport to:"));
        }
        if (faction != null && Perms.can(viewer, faction, FactionPermission.BORDER_CONTROL)) {
            // As with the land flags, the click sends the negation of the border-control state
            // read at render time.
            slot(menu, 1, 8, Icons.button(faction.flag(FactionFlag.BORDER_CONTROL) ? Items.LIME_CONCRETE : Items.GRAY_CONCRETE,
                            Component.literal("Border control: " + (faction.flag(FactionFlag.BORDER_CONTROL) ? "ON" : "OFF"))
                                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                            "Outsiders need a visa to enter"),
                    m -> m.run("/f flag border_control " + !faction.flag(FactionFlag.BORDER_CONTROL)));
        }
    }

    private static void stats(FactionMenu menu) {
        FactionStore store = menu.store();
        Faction faction = menu.faction();
        ServerPlayer viewer = menu.viewer();
        // A profile is read even with no faction, because the personal record below needs none.
        PlayerProfile profile = store.profile(viewer);
        CisConfig config = CisConfig.get();

        slot(menu, 0, 0, Icons.button(Items.BOOK,
                        Component.literal("Server").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        store.factions().size() + " factions", store.totalClaims() + " claimed chunks",
                        store.idRecords().size() + " ID cards, " + store.passports().size() + " passports"),
                null);
        slot(menu, 0, 2, Icons.button(Items.IRON_SWORD,
                        Component.literal("Your record").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                        profile.kills() + " kills, " + profile.deaths() + " deaths",
                        "Wallet " + config.money(profile.wallet())),
                null);
        if (faction != null) {
            slot(menu, 0, 4, Icons.button(Items.SHIELD,
                            Component.literal(faction.displayName()).withStyle(faction.chatColor(), ChatFormatting.BOLD),
                            "Founded " + TimeUtil.date(faction.createdAt()) + " by " + faction.createdBy(),
                            "War points " + faction.warPoints(), "Treasury " + config.money(faction.treasury())),
                    null);
        }

        int index = 0;
        // Tiers fill rows 1 and 2, at most 18; a tier counts as reached when its level is at or
        // below the faction's, so with no faction none are lit.
        for (Tier tier : Tier.values()) {
            if (index >= 18) {
                break;
            }
            boolean reached = faction != null && tier.level() <= faction.tier().level();
            slot(menu, 1 + index / 9, index % 9, Icons.button(reached ? Items.LIME_STAINED_GLASS_PANE : Items.GRAY_STAINED_GLASS_PANE,
                            Component.literal(tier.level() + ". " + tier.display()).withStyle(tier.color(), ChatFormatting.BOLD),
                            tier.maxClaims() + " chunks, " + tier.maxMembers() + " members",
                            tier.maxHomes() + " homes, " + tier.personalPlots() + " personal plots",
                            "Top rank " + tier.highestRank().display(),
                            tier.militaryCapacity() + " simultaneous attacks",
                            "Costs " + config.money(tier.upgradeCost())),
                    null);
            index++;
        }

        int rank = 0;
        // The first nine factions in sorted order fill row 3 with 1-based places; the click opens
        // the list with that id as target, which the list does not treat as "select" and so opens
        // in browse mode.
        for (Faction top : store.factionsSorted()) {
            if (rank >= 9) {
                break;
            }
            slot(menu, 3, rank, Icons.button(Items.GOLD_NUGGET,
                            Component.literal("#" + (rank + 1) + " " + top.displayName()).withStyle(top.chatColor(), ChatFormatting.BOLD),
                            top.tier().display(), store.claimCount(top.id()) + " chunks, " + top.size() + " members"),
                    m -> m.go(GuiPage.LIST, top.id()));
            rank++;
        }
    }

    private static void list(FactionMenu menu) {
        FactionStore store = menu.store();
        // Only the exact target "select" (set by the war page) turns on picking mode; any other
        // target, including a faction id, browses.
        boolean picking = "select".equals(menu.target());

        bar(menu, 0, Icons.button(picking ? Items.TARGET : Items.SPYGLASS,
                        Component.literal(picking ? "Pick a target faction" : "Factions on this server")
                                .withStyle(picking ? ChatFormatting.RED : ChatFormatting.AQUA, ChatFormatting.BOLD),
                        picking ? "Click one to aim the war menu at it" : "Click one for details"),
                null);

        int index = 0;
        for (Faction other : store.factionsSorted()) {
            if (index >= 27) {
                break;
            }
            // A viewer with no faction sees every relation as NEUTRAL.
            Faction own = menu.faction();
            Relation relation = own == null ? Relation.NEUTRAL : own.relationTo(other.id());
            slot(menu, 1 + index / 9, index % 9, Icons.button(Items.SHIELD,
                            Component.literal(other.displayName()).withStyle(other.chatColor(), ChatFormatting.BOLD),
                            "[" + other.tag() + "] " + other.tier().display(),
                            other.size() + " members, " + store.claimCount(other.id()) + " chunks",
                            "Relation: " + relation.display(),
                            other.description().isEmpty() ? "" : other.description(),
                            "Capital: " + other.capitalDescription()),
                    m -> {
                        // In picking mode the chosen id becomes the war page's target; otherwise
                        // the click shows the faction's info in chat.
                        if (picking) {
                            m.go(GuiPage.WAR, other.id());
                        } else {
                            m.run("/f info " + other.id());
                        }
                    });
            index++;
        }
    }

    /** A 9x5 grid of chunks around the viewer, with zoom and targeting controls below it. */
    private static void map(FactionMenu menu) {
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        String dimension = Worlds.dimensionId(viewer.level());
        ChunkPos centre = viewer.chunkPosition();
        // `step` is how many chunks one cell spans, so the 9x5 grid covers 9*step by 5*step
        // chunks.
        int step = menu.zoom();

        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 9; column++) {
                // Column 4 and row 2 are the centre; with step 2, column 0 is centre.x - 8 and row
                // 4 is centre.z + 4.
                int chunkX = centre.x + (column - 4) * step;
                int chunkZ = centre.z + (row - 2) * step;
                boolean self = row == 2 && column == 4;
                Claim claim = store.claimAt(dimension, chunkX, chunkZ);
                Faction owner = Territory.owner(claim);
                // Map cells use raw indices 0 to 44 (`row*9+column`) rather than `contentSlot`. A
                // cell gets an attack action only when targeting is on and it is not the viewer's
                // own cell.
                menu.set(row * 9 + column, cell(store, menu, claim, owner, chunkX, chunkZ, self),
                        self || !menu.targeting() ? null
                                : m -> m.feedback(WarManager.launchAttack(m.viewer(), dimension, chunkX, chunkZ)));
            }
        }

        // Zoom buttons change the menu's zoom and call `render` so the grid is rebuilt at once;
        // any limits on zoom are set in `setZoom`.
        menu.set(45, Icons.button(Items.ARROW, Component.literal("Zoom -").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                "One cell is " + step + " chunk(s)"), m -> {
            m.setZoom(m.zoom() - 1);
            m.render();
        });
        menu.set(46, Icons.button(Items.SPECTRAL_ARROW, Component.literal("Zoom +").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                "One cell is " + step + " chunk(s)"), m -> {
            m.setZoom(m.zoom() + 1);
            m.render();
        });
        // Toggling targeting needs the redraw too, since each cell's click action is chosen at
        // render time.
        menu.set(48, Icons.button(menu.targeting() ? Items.RED_CONCRETE : Items.GRAY_CONCRETE,
                Component.literal("Targeting: " + (menu.targeting() ? "ON" : "OFF"))
                        .withStyle(menu.targeting() ? ChatFormatting.RED : ChatFormatting.GRAY, ChatFormatting.BOLD),
                "With targeting on, clicking a cell", "launches an attack on that chunk"), m -> {
            m.toggleTargeting();
            m.render();
        });
        menu.set(50, Icons.button(Items.COMPASS, Component.literal("You are at " + centre.x + ", " + centre.z)
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), dimension), null);
        // Slot 53 returns to the land page rather than the page that opened the map.
        menu.set(53, Icons.button(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.LAND));
    }

    private static ItemStack cell(FactionStore store, FactionMenu menu, Claim claim, Faction owner,
                                  int chunkX, int chunkZ, boolean self) {
        // The viewer's own cell gets a plain marker and skips the claim and siege lookups.
        if (self) {
            return Icons.button(Items.WHITE_STAINED_GLASS_PANE,
                    Component.literal("You are here").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                    "Chunk " + chunkX + ", " + chunkZ);
        }
        Faction own = menu.faction();
        String ownerLabel;
        Item pane;
        if (claim == null) {
            ownerLabel = "Wilderness";
            pane = Items.LIGHT_GRAY_STAINED_GLASS_PANE;
        } else {
            // Safezone, warzone and personal claims get fixed colours; every other claim type
            // falls to the default branch, which colours by faction relation.
            switch (claim.type()) {
                case SAFEZONE -> {
                    ownerLabel = "Safezone";
                    pane = Items.YELLOW_STAINED_GLASS_PANE;
                }
                case WARZONE -> {
                    ownerLabel = "Warzone";
                    pane = Items.ORANGE_STAINED_GLASS_PANE;
                }
                case PERSONAL -> {
                    // A personal claim with no owner name shows as "Private".
                    ownerLabel = claim.ownerName() == null ? "Private" : claim.ownerName();
                    pane = Items.CYAN_STAINED_GLASS_PANE;
                }
                default -> {
                    // A claim whose owner faction no longer resolves shows as "Abandoned" and is
                    // coloured as neutral.
                    ownerLabel = owner == null ? "Abandoned" : owner.displayName();
                    Relation relation = own == null || owner == null ? Relation.NEUTRAL : own.relationTo(owner.id());
                    // The viewer's own land is lime whatever the relation; only other factions are
                    // coloured by ally, truce, enemy or war.
                    pane = own != null && owner != null && own.id().equals(owner.id()) ? Items.LIME_STAINED_GLASS_PANE
                            : switch (relation) {
                                case ALLY -> Items.MAGENTA_STAINED_GLASS_PANE;
                                case TRUCE -> Items.GREEN_STAINED_GLASS_PANE;
                                case ENEMY, WAR -> Items.RED_STAINED_GLASS_PANE;
                                default -> Items.BLUE_STAINED_GLASS_PANE;
                            };
                }
            }
        }
        // Each drawn cell asks `WarManager` for a siege, so one map render makes up to 44 siege
        // lookups.
        Siege siege = WarManager.siegeAt(
                Worlds.dimensionId(menu.viewer().level()), chunkX, chunkZ);
        return Icons.button(pane,
                Component.literal(ownerLabel).withStyle(owner == null ? ChatFormatting.GRAY : owner.chatColor(), ChatFormatting.BOLD),
                "Chunk " + chunkX + ", " + chunkZ,
                "Blocks " + (chunkX * 16) + ", " + (chunkZ * 16),
                siege == null ? "" : "UNDER ATTACK " + siege.percent() + "%",
                owner != null && owner.isCapital(Worlds.dimensionId(menu.viewer().level()), chunkX, chunkZ) ? "CAPITAL" : "");
    }

    private static void members(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        FactionStore store = menu.store();
        bar(menu, 0, Icons.button(Items.PLAYER_HEAD,
                        Component.literal("Roster of " + faction.displayName()).withStyle(faction.chatColor(), ChatFormatting.BOLD),
                        "Left click to promote", "Right click to demote", "Use /f kick to remove somebody"),
                null);
        // Back is set at raw slot 8, while the row 0 bar above goes through `contentSlot`.
        menu.set(8, Icons.button(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.FACTION));

        int index = 0;
        for (Member member : faction.members()) {
            if (index >= 27) {
                break;
            }
            Job job = faction.job(member.jobId());
            // A member counts as online when the server's player list returns a player for their
            // UUID.
            boolean online = store.server().getPlayerList().getPlayer(member.uuid()) != null;
            slot(menu, 1 + index / 9, index % 9, Icons.button(online ? Items.LIME_DYE : Items.GRAY_DYE,
                            Component.literal(member.name()).withStyle(member.rank().color(), ChatFormatting.BOLD),
                            member.rank().display() + (online ? " (online)" : " (offline)"),
                            job == null ? "No job" : job.title(),
                            "Joined " + TimeUtil.date(member.joinedAt()),
                            "Contributed " + CisConfig.get().money(member.contributed())),
                    m -> m.run((m.rightClicked() ? "/f demote " : "/f promote ") + member.name()));
            index++;
        }
    }

    private static void ranks(FactionMenu menu) {
        Faction faction = menu.faction();
        if (faction == null) {
            notInFaction(menu);
            return;
        }
        bar(menu, 0, Icons.button(Items.GOLDEN_HELMET,
                        Component.literal("Rank ladder").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD),
                        "Top rank at tier " + faction.tier().display() + ": " + faction.tier().highestRank().display(),
                        "Click a rank to list its permissions in chat"),
                null);
        menu.set(8, Icons.button(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.FACTION));

        int index = 0;
        for (Rank rank : Rank.values()) {
            if (index >= 27) {
                break;
            }
            // A rank is unlocked when its weight does not exceed the weight of the tier's top
            // rank.
            boolean unlocked = rank.weight() <= faction.tier().highestRank().weight();
            List<String> lore = new ArrayList<>();
            lore.add("Weight " + rank.weight());
            lore.add(faction.countRank(rank) + " member(s)");
            lore.add(unlocked ? "Available" : "Locked until a higher tier");
            lore.add(faction.permissionsOf(rank).size() + " permissions");
            slot(menu, 1 + index / 9, index % 9, Icons.button(unlocked ? Items.IRON_HELMET : Items.LEATHER_HELMET,
                            Component.literal(rank.display()).withStyle(rank.color(), ChatFormatting.BOLD),
                            lore.toArray(new String[0])),
                    m -> m.run("/f rank perms " + rank.id()));
            index++;
        }
    }

    private static void jobStation(FactionMenu menu) {
        FactionStore store = menu.store();
        ServerPlayer viewer = menu.viewer();
        // The target holds a job site id; a missing id or a deleted site draws only the "gone" bar
        // and returns.
        JobSite site = menu.target() == null ? null : store.jobSite(menu.target());
        if (site == null) {
            bar(menu, 0, Icons.button(Items.BARRIER,
                    Component.literal("This station is gone").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)), null);
            return;
        }
        // `job` can be null when the site's job was removed; the header says so and the work
        // orders are skipped.
        Job job = JobSites.jobOf(store, site);
        CisConfig config = CisConfig.get();
        // Clock state is read once at render, and the button sends its negation, so clicking a
        // clocked-in station clocks out.
        boolean clockedIn = site.isClockedIn(viewer.getUUID());

        menu.set(4, Icons.button(Items.CRAFTING_TABLE,
                Component.literal(site.name()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                job == null ? "The job no longer exists" : job.description(),
                "Level " + site.level() + " of 5  (" + site.xpIntoLevel() + "/" + site.xpPerLevel() + " xp)",
                "Pays " + Math.round(site.payMultiplier() * 100.0) + "% of the base rate",
                site.deliveries() + " deliveries, " + config.money(site.totalPaid()) + " paid out",
                site.workers().size() + " worker(s) clocked in"), null);

        menu.set(8, Icons.button(Items.BARRIER, Component.literal("Close").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.viewer().closeContainer());

        menu.set(18, Icons.button(clockedIn ? Items.LIME_CONCRETE : Items.GRAY_CONCRETE,
                        Component.literal(clockedIn ? "Clock out" : "Clock in").withStyle(clockedIn ? ChatFormatting.GREEN : ChatFormatting.GRAY, ChatFormatting.BOLD),
                        clockedIn ? "You are on the clock here" : "You must hold this job to clock in"),
                m -> m.feedback(JobSites.clock(m.viewer(), site, !clockedIn)));

        if (job != null) {
            List<WorkOrder> orders = job.orders();
            // Orders fill slots 20 to 44, up to 25, below the clock button at 18.
            for (int i = 0; i < orders.size() && i < 25; i++) {
                WorkOrder order = orders.get(i);
                // `i` changes each pass, so it is copied into `index` for the lambda, which
                // delivers by order position.
                int index = i;
                // An order whose item is not installed gets a barrier icon, but the click still
                // calls `deliver`.
                boolean available = JobSites.item(order.itemId()) != null;
                menu.set(20 + i, Icons.button(available ? Items.CHEST : Items.BARRIER,
                                Component.literal(order.label()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD),
                                available ? "Pays " + config.money(Math.round(order.pay() * site.payMultiplier())) : "Item not installed",
                                "+" + order.xp() + " station xp",
                                "Click to hand the items over"),
                        m -> m.feedback(JobSites.deliver(m.viewer(), site, index)));
            }
        }

        // Permission is checked against the site's own faction, not the viewer's menu faction, so
        // the remove button follows who owns the station.
        Faction faction = store.faction(site.factionId());
        if (faction != null && Perms.can(viewer, faction, FactionPermission.MANAGE_JOBS)) {
            menu.set(53, Icons.button(Items.RED_CONCRETE,
                            Component.literal("Close this station").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)),
                    m -> m.feedback(JobSites.remove(m.viewer(), site)));
        }
    }

    private static void tutorial(FactionMenu menu) {
        String[][] steps = {
                {"1. Factions are made by operators", "An operator runs /f create <id> <name>.", "Creating one does not join it, exactly like /team."},
                {"2. Getting members in", "/f join <faction> <player> adds people.", "Ranks are set with /f rank set <player> <rank>."},
                {"3. Claiming land", "/f claim takes the chunk you stand in.", "Claims must touch land you already own."},
                {"4. Money and jobs", "Deposit with /f bank deposit.", "Create jobs, build stations, hand in work orders."},
                {"5. Papers", "/id issue and /passport issue.", "Turn on border control to require visas."},
                {"6. War", "Justify, declare, then attack chunk by chunk.", "Take the capital and the war is over."}
        };
        for (int i = 0; i < steps.length; i++) {
            // Six steps go three to a row at columns 0, 3 and 6; step index 4 lands on row 1,
            // column 3.
            slot(menu, i / 3, 0 + (i % 3) * 3, Icons.button(Items.WRITTEN_BOOK,
                    Component.literal(steps[i][0]).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                    steps[i][1], steps[i][2]), null);
        }
        // The tutorial's back button always goes to the overview, whichever page opened it.
        menu.set(53, Icons.button(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)),
                m -> m.go(GuiPage.OVERVIEW));
    }

    // -- helpers ----------------------------------------------------------------

    private static void notInFaction(FactionMenu menu) {
        bar(menu, 0, Icons.button(Items.BARRIER,
                Component.literal("You are not in a faction").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                "An operator has to add you to one"), null);
    }

    /**
     * Returns null when the claim's faction no longer exists; the land page passes that to
     * `describeOwner` as is.
     */
    private static String ownerName(FactionStore store, Claim claim) {
        Faction owner = store.faction(claim.factionId());
        return owner == null ? null : owner.displayName();
    }

    /**
     * A chip is a white bold label with one lore line, used for the overview counters.
     */
    private static ItemStack chip(ItemLike item, String label, String lore) {
        return Icons.button(item, Component.literal(label).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), lore);
    }

    private static Item relationIcon(Relation relation) {
        // NEUTRAL and any relation not listed fall to the default blue.
        return switch (relation) {
            case ALLY -> Items.MAGENTA_CONCRETE;
            case TRUCE -> Items.GREEN_CONCRETE;
            case ENEMY -> Items.RED_CONCRETE;
            case WAR -> Items.CRIMSON_PLANKS;
            default -> Items.BLUE_CONCRETE;
        };
    }

    /** Fills a whole row with the same button. */
    private static void bar(FactionMenu menu, int row, ItemStack icon, Consumer<FactionMenu> action) {
        for (int column = 0; column < 9; column++) {
            // Each cell gets its own copy of the icon, so the nine slots never share one mutable
            // ItemStack.
            menu.set(menu.contentSlot(row * 9 + column), icon.copy(), action);
        }
    }

    /** {@link #bar}, but for a cell. */
    private static void slot(FactionMenu menu, int row, int column, ItemStack icon, Consumer<FactionMenu> action) {
        // Unlike `bar`, no copy is made here; callers pass a freshly built stack for each cell.
        menu.set(menu.contentSlot(row * 9 + column), icon, action);
    }
}

/*
 * Adds the land subcommands to a Brigadier command root and handles each one in a static method:
 * claiming chunks, the territory map, faction homes, the wallet and treasury, tier upgrades,
 * relations and flags. Each handler gets the calling player from CommandUtil, and usually their
 * faction too. It checks the FactionPermission it needs with Perms, then works through
 * ClaimService or the shared FactionStore and reports back with Msg. When a handler changes
 * faction or profile data directly, it calls markDirty on the store afterwards. A refused action
 * returns 0 and a success returns a positive count, while a missing permission throws
 * NO_PERMISSION instead. Friendly relation offers wait in a static map that only this class holds
 * in memory, and both factions' later relation commands read it.
 */
package com.teldatix.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.teldatix.config.CisConfig;
import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Home;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Relation;
import com.teldatix.model.Tier;
import com.teldatix.protect.Territory;
import com.teldatix.protect.TerritoryTracker;
import com.teldatix.store.ClaimService;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.teldatix.util.TimeUtil;
import com.teldatix.util.Worlds;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Territory commands: claiming, homes, bank, tiers, relations and flags.
 */
public final class LandCommands {

    /**
     * Only holds static command handlers, so it is never instantiated.
     */
    private LandCommands() {}

    /**
     * Friendly relation offers waiting for the other side to agree, keyed by the
     * offering faction's id, then the target faction's id.
     */
    private static final Map<String, Map<String, Relation>> pendingOffers = new HashMap<>();

    /** How many chunks away claimat and unclaimat may reach. */
    private static final int MAX_PICK_DISTANCE = 12;

    /**
     * Adds every land subcommand to the given root. Brigadier already limits the claim radius to
     * 0..16 and every money amount to at least 1, so zero or negative amounts never reach transfer
     * or pay. The claim radius is checked a second time against the configured maximum when the
     * command runs.
     */
    public static void append(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Claiming
        root.then(literal("claim")
                .executes(c -> claim(c, 0))
                .then(argument("radius", IntegerArgumentType.integer(0, 16))
                        .executes(c -> claim(c, IntegerArgumentType.getInteger(c, "radius")))));
        // Acts on the chunk the player stands in, unlike claimat and unclaimat.
        root.then(literal("unclaim").executes(LandCommands::unclaim));
        // claimat and unclaimat share claimAt, and its boolean picks claiming or releasing.
        root.then(literal("claimat")
                .then(argument("chunkX", IntegerArgumentType.integer())
                        .then(argument("chunkZ", IntegerArgumentType.integer())
                                .executes(c -> claimAt(c, true)))));
        root.then(literal("unclaimat")
                .then(argument("chunkX", IntegerArgumentType.integer())
                        .then(argument("chunkZ", IntegerArgumentType.integer())
                                .executes(c -> claimAt(c, false)))));
        root.then(literal("unclaimall").executes(LandCommands::unclaimAll));
        root.then(literal("auto").executes(LandCommands::autoClaim));
        root.then(literal("conquer").executes(LandCommands::conquer));
        root.then(literal("map").executes(LandCommands::map));
        root.then(literal("here").executes(LandCommands::here));

        // Homes
        root.then(literal("sethome").then(argument("name", StringArgumentType.word())
                .executes(LandCommands::setHome)));
        root.then(literal("delhome").then(argument("name", StringArgumentType.word())
                .suggests(Suggestions.OWN_HOMES)
                .executes(LandCommands::deleteHome)));
        root.then(literal("homes").executes(LandCommands::listHomes));
        // With no name given, the home called main is used, the same name listHomes suggests when
        // no homes exist yet.
        root.then(literal("home")
                .executes(c -> home(c, "main"))
                .then(argument("name", StringArgumentType.word())
                        .suggests(Suggestions.OWN_HOMES)
                        .executes(c -> home(c, StringArgumentType.getString(c, "name")))));

        // Economy
        root.then(literal("bank")
                .executes(LandCommands::balance)
                .then(literal("balance").executes(LandCommands::balance))
                .then(literal("deposit").then(argument("amount", LongArgumentType.longArg(1))
                        .executes(c -> transfer(c, true))))
                .then(literal("withdraw").then(argument("amount", LongArgumentType.longArg(1))
                        .executes(c -> transfer(c, false)))));
        // Takes a game profile rather than an online player, so pay can target any profile the
        // argument resolves.
        root.then(literal("pay").then(argument("player", GameProfileArgument.gameProfile())
                .then(argument("amount", LongArgumentType.longArg(1))
                        .executes(LandCommands::pay))));

        // Tiers
        root.then(literal("tier").executes(LandCommands::tier));
        root.then(literal("upgrade").executes(LandCommands::upgrade));

        // Relations and flags
        root.then(literal("relation").then(argument("kind", StringArgumentType.word())
                .suggests(Suggestions.RELATIONS)
                .then(argument("faction", StringArgumentType.word())
                        .suggests(Suggestions.FACTIONS)
                        .executes(LandCommands::relation))));
        root.then(literal("flags").executes(LandCommands::flags));
        root.then(literal("flag").then(argument("flag", StringArgumentType.word())
                .suggests(Suggestions.FLAGS)
                .then(argument("value", BoolArgumentType.bool())
                        .executes(LandCommands::setFlag))));
    }

    // --- Claiming -----------------------------------------------------------

    private static int claim(CommandContext<CommandSourceStack> ctx, int radius)
            throws CommandSyntaxException {
        // Tries every chunk in a square centred on the player and returns how many were newly
        // claimed. A radius r gives (2r+1)² attempts, so radius 2 tries 25 chunks.
        ServerPlayer player = CommandUtil.player(ctx);
        CommandSourceStack source = ctx.getSource();
        int maxRadius = CisConfig.get().maxClaimRadius;
        // The configured cap can be lower than the 16 that Brigadier allows, and this check runs
        // before any chunk is touched.
        if (radius > maxRadius) {
            Msg.fail(source, Msg.bad("The largest radius allowed here is " + maxRadius + "."));
            return 0;
        }

        String dimension = Worlds.dimensionId(player.level());
        ChunkPos centre = player.chunkPosition();
        int claimed = 0;
        // Keeps only the most recent real failure. Chunks that report ALREADY_YOURS are neither
        // counted nor treated as problems.
        ClaimService.Result problem = null;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ClaimService.Result result = ClaimService.claim(player, dimension,
                        centre.x + dx, centre.z + dz);
                if (result == ClaimService.Result.OK) {
                    claimed++;
                } else if (result != ClaimService.Result.ALREADY_YOURS) {
                    problem = result;
                }
            }
        }

        // If every chunk in range was already yours, problem is still null, and the player sees
        // "Nothing to claim here." instead of an error reason.
        if (claimed == 0) {
            Msg.fail(source, Msg.bad(problem == null
                    ? "Nothing to claim here." : problem.message()));
            return 0;
        }

        // The faction and its claim count are read after the loop, so the "used" figure includes
        // the chunks just claimed.
        Faction faction = CommandUtil.ownFaction(ctx);
        FactionStore store = CommandUtil.store();
        Msg.ok(source, Msg.good("Claimed " + claimed + " chunk(s). "
                + store.claimCount(faction.id()) + " / "
                + faction.maxClaims(CisConfig.get().claimsPerMember) + " used."));
        // Partial success still reports the last skipped reason, even though some chunks were
        // claimed.
        if (problem != null) {
            Msg.ok(source, Msg.warn("Some chunks were skipped: " + problem.message()));
        }
        return claimed;
    }

    private static int unclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        ChunkPos chunk = player.chunkPosition();
        // Any result whose success() is false aborts with that result's own message.
        ClaimService.Result result = ClaimService.unclaim(player, Worlds.dimensionId(player.level()),
                chunk.x, chunk.z);
        if (!result.success()) {
            Msg.fail(ctx.getSource(), Msg.bad(result.message()));
            return 0;
        }
        Msg.ok(ctx.getSource(), Msg.good("Chunk released."));
        return 1;
    }

    /**
     * claimat and unclaimat act on a chunk near the player rather than the one
     * underfoot.
     */
    private static int claimAt(CommandContext<CommandSourceStack> ctx, boolean claim)
            throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        CommandSourceStack source = ctx.getSource();
        int chunkX = IntegerArgumentType.getInteger(ctx, "chunkX");
        int chunkZ = IntegerArgumentType.getInteger(ctx, "chunkZ");

        ChunkPos here = player.chunkPosition();
        // Distance is measured separately on each axis, so the allowed area is a 25×25 chunk
        // square. A player in chunk 10,10 may target 22,0 but not 23,0, because |10−23| = 13 > 12.
        if (Math.abs(here.x - chunkX) > MAX_PICK_DISTANCE
                || Math.abs(here.z - chunkZ) > MAX_PICK_DISTANCE) {
            Msg.fail(source, Msg.bad("That chunk is too far away. Walk closer to it."));
            return 0;
        }

        String dimension = Worlds.dimensionId(player.level());
        // The same range check guards both directions, and only the ClaimService call differs.
        ClaimService.Result result = claim
                ? ClaimService.claim(player, dimension, chunkX, chunkZ)
                : ClaimService.unclaim(player, dimension, chunkX, chunkZ);
        if (!result.success()) {
            Msg.fail(source, Msg.bad(result.message()));
            return 0;
        }
        // The success text comes from the result itself, followed by the chunk coordinates.
        Msg.ok(source, Msg.good(result.message() + " " + chunkX + ", " + chunkZ + "."));
        return 1;
    }

    private static int unclaimAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        // UNCLAIM is needed here, while single-chunk unclaiming leaves its checks to ClaimService.
        if (!Perms.can(player, faction, FactionPermission.UNCLAIM)) throw CommandUtil.NO_PERMISSION.create();

        // Removes every claim whose faction id matches this faction's id, ignoring case. The count
        // becomes the command result, so a faction with no land gets 0 even though the message
        // still reports success.
        int removed = store.removeClaims(claim -> faction.id().equalsIgnoreCase(claim.factionId()));
        Msg.ok(ctx.getSource(), Msg.good("Released " + removed + " chunk(s)."));
        store.messageFaction(faction, Msg.warn("All faction land was released by "
                + player.getGameProfile().getName() + "."));
        return removed;
    }

    /**
     * Toggles claiming land automatically as the player walks around.
     */
    private static int autoClaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        // Turning autoclaim on or off requires the CLAIM permission in the player's faction.
        if (!Perms.can(player, faction, FactionPermission.CLAIM)) throw CommandUtil.NO_PERMISSION.create();

        PlayerProfile profile = store.profile(player);
        // Flips the flag stored on the player's profile. No chunk is claimed by this command
        // itself.
        profile.setAutoClaim(!profile.autoClaim());
        // Marks the store as changed so the toggled flag is saved with the profile.
        store.markDirty();
        Msg.ok(ctx.getSource(), profile.autoClaim()
                ? Msg.good("Autoclaim on. Walk around to claim land.")
                : Msg.info("Autoclaim off."));
        return 1;
    }

    private static int conquer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        ChunkPos chunk = player.chunkPosition();
        String dimension = Worlds.dimensionId(player.level());
        FactionStore store = CommandUtil.store();

        // The current owner has to be read before conquering, because afterwards the chunk belongs
        // to the attacker and the defender could no longer be found to be told.
        Claim before = store.claimAt(dimension, chunk.x, chunk.z);
        Faction defender = Territory.owner(before);
        // ClaimService decides whether the conquest is allowed, and a failure message is shown
        // unchanged.
        ClaimService.Result result = ClaimService.conquer(player, dimension, chunk.x, chunk.z);
        if (!result.success()) {
            Msg.fail(ctx.getSource(), Msg.bad(result.message()));
            return 0;
        }

        // The attacker's faction is looked up only after a successful conquest.
        Faction attacker = CommandUtil.ownFaction(ctx);
        Msg.ok(ctx.getSource(), Msg.good("Chunk conquered for "
                + attacker.displayName() + "."));
        store.messageFaction(attacker, Msg.good(player.getGameProfile().getName()
                + " conquered a chunk at " + chunk.x + ", " + chunk.z));
        // defender is null when the chunk had no owning faction, and then only the attacker's side
        // is messaged.
        if (defender != null) {
            store.messageFaction(defender, Msg.bad("You lost the chunk at "
                    + chunk.x + ", " + chunk.z + " to " + attacker.displayName() + "."));
        }
        return 1;
    }

    private static int here(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        ChunkPos chunk = player.chunkPosition();
        // A null claim means wilderness, and the report stops after the territory line.
        Claim claim = store.claimAt(Worlds.dimensionId(player.level()), chunk.x, chunk.z);

        CommandSourceStack source = ctx.getSource();
        Msg.ok(source, Msg.header("Chunk " + chunk.x + ", " + chunk.z));
        Msg.ok(source, Msg.field("Territory", Territory.label(claim, player)));
        if (claim == null) {
            Msg.ok(source, Msg.info("Unclaimed. Anyone may build here."));
            return 1;
        }
        Msg.ok(source, Msg.field("Type", claim.type().display()));
        Msg.ok(source, Msg.field("Claimed", TimeUtil.stamp(claim.claimedAt())
                + (claim.claimedBy() == null ? "" : " by " + claim.claimedBy())));

        // Border control and PvP are shown only when Territory.owner resolves the claim to a
        // faction.
        Faction owner = Territory.owner(claim);
        if (owner != null) {
            Msg.ok(source, Msg.field("Border control",
                    owner.flag(FactionFlag.BORDER_CONTROL) ? "on" : "off"));
            Msg.ok(source, Msg.field("PvP", owner.flag(FactionFlag.PVP) ? "on" : "off"));
        }
        return 1;
    }

    /**
     * Draws the chunks around the player as a grid of letters.
     */
    private static int map(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        CommandSourceStack source = ctx.getSource();
        String dimension = Worlds.dimensionId(player.level());
        ChunkPos centre = player.chunkPosition();

        // Draws a grid 25 columns wide (dx −12..12) and 11 rows tall (dz −5..5). Rows run from
        // smaller z to larger z, so the top row is the one with the smallest z.
        int halfWidth = 12;
        int halfHeight = 5;

        Msg.ok(source, Msg.header("Territory around " + centre.x + ", " + centre.z));
        for (int dz = -halfHeight; dz <= halfHeight; dz++) {
            MutableComponent row = Component.empty();
            for (int dx = -halfWidth; dx <= halfWidth; dx++) {
                int x = centre.x + dx;
                int z = centre.z + dz;
                // The player's own chunk always shows a bold plus, whatever claim it holds.
                if (dx == 0 && dz == 0) {
                    row.append(Component.literal("+").withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD));
                    continue;
                }
                // Does one store lookup per cell, which comes to 274 for the 275-cell grid minus
                // the centre.
                Claim claim = store.claimAt(dimension, x, z);
                row.append(cell(claim, player));
            }
            Msg.ok(source, row);
        }
        Msg.ok(source, Component.literal(" + you   - wilderness   letters are faction tags")
                .withStyle(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Picks one coloured character per chunk: a dash for wilderness, a fixed letter for each
     * special claim type, and the owner's tag initial for faction land.
     */
    private static MutableComponent cell(Claim claim, ServerPlayer viewer) {
        if (claim == null) return Component.literal("-").withStyle(ChatFormatting.DARK_GRAY);
        return switch (claim.type()) {
            case SAFEZONE -> Component.literal("S").withStyle(ChatFormatting.GOLD);
            case WARZONE -> Component.literal("W").withStyle(ChatFormatting.DARK_RED);
            case PERSONAL -> Component.literal("P").withStyle(ChatFormatting.AQUA);
            case FACTION -> {
                Faction owner = Territory.owner(claim);
                // A faction claim whose owner cannot be resolved shows a grey question mark.
                if (owner == null) yield Component.literal("?").withStyle(ChatFormatting.DARK_GRAY);
                // Uses the tag's first character in upper case, so a tag "wolves" shows as W. An
                // empty tag shows #, because substring would fail on it. The colour comes from the
                // owner's relation to the viewer.
                String letter = owner.tag().isEmpty() ? "#"
                        : owner.tag().substring(0, 1).toUpperCase(Locale.ROOT);
                yield Component.literal(letter).withStyle(Territory.relationColor(owner, viewer));
            }
        };
    }

    // --- Homes --------------------------------------------------------------

    private static int setHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        if (!Perms.can(player, faction, FactionPermission.SET_HOME)) throw CommandUtil.NO_PERMISSION.create();

        // Home names are stored in lower case, so "Main" and "main" name the same home. deleteHome
        // lowers its argument the same way.
        String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
        ChunkPos chunk = player.chunkPosition();
        Claim claim = store.claimAt(Worlds.dimensionId(player.level()), chunk.x, chunk.z);
        // The home must lie in a chunk this faction owns, compared by faction id ignoring case.
        if (claim == null || !faction.id().equalsIgnoreCase(claim.factionId())) {
            Msg.fail(source, Msg.bad("A faction home has to sit on land your faction owns."));
            return 0;
        }
        // The tier limit applies only to new names. With maxHomes 2 and homes {main, farm},
        // setting farm again replaces it, but setting mine is refused.
        if (faction.home(name) == null && faction.homeMap().size() >= faction.tier().maxHomes()) {
            Msg.fail(source, Msg.bad("Tier " + faction.tier().display()
                    + " allows " + faction.tier().maxHomes() + " home(s)."));
            return 0;
        }

        // Saves the exact position, yaw, pitch and dimension, plus the setter's name. An existing
        // home with the same name is replaced.
        faction.setHome(new Home(name, Worlds.dimensionId(player.level()),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                player.getGameProfile().getName()));
        store.markDirty();
        Msg.ok(source, Msg.good("Home " + name + " set."));
        return 1;
    }

    private static int deleteHome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        // Deleting uses the same SET_HOME permission as creating.
        if (!Perms.can(player, faction, FactionPermission.SET_HOME)) throw CommandUtil.NO_PERMISSION.create();

        String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
        // removeHome returning null means there was no such home, and in that case nothing is
        // marked dirty.
        if (faction.removeHome(name) == null) {
            Msg.fail(ctx.getSource(), Msg.bad("No home called " + name + "."));
            return 0;
        }
        store.markDirty();
        Msg.ok(ctx.getSource(), Msg.good("Home " + name + " deleted."));
        return 1;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        Msg.ok(source, Msg.header(faction.displayName() + " homes"));
        if (faction.homeMap().isEmpty()) {
            Msg.ok(source, Msg.info("No homes yet. Stand on your land and run /f sethome main"));
            return 1;
        }
        // Each home becomes a clickable line that runs /f home with its name. The coordinates are
        // cut to ints toward zero, so −3.7 shows as −3.
        faction.homeMap().forEach((name, home) -> Msg.ok(source, Msg.run(
                Component.literal(" " + name).withStyle(ChatFormatting.AQUA), "/f home " + name)
                .append(Component.literal(" " + (int) home.x() + ", "
                        + (int) home.y() + ", " + (int) home.z() + " in "
                        + home.dimension()).withStyle(ChatFormatting.DARK_GRAY))));
        return 1;
    }

    private static int home(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        if (!Perms.can(player, faction, FactionPermission.USE_HOME)) throw CommandUtil.NO_PERMISSION.create();

        Home home = faction.home(name);
        if (home == null) {
            Msg.fail(source, Msg.bad("No home called " + name + ". Try /f homes"));
            return 0;
        }
        // A player the faction does not find as a member skips the rank check. Otherwise a rank
        // whose weight is below the home's minimum rank weight is refused.
        Member member = faction.member(player.getUUID());
        if (member != null && member.rank().weight() < home.minimumRank().weight()) {
            Msg.fail(source, Msg.bad("That home is reserved for "
                    + home.minimumRank().display() + " and above."));
            return 0;
        }
        // The teleport is queued through TerritoryTracker, and the command returns 1 only if the
        // queueing reports success.
        return TerritoryTracker.queueWarp(player, home) ? 1 : 0;
    }

    // --- Economy ------------------------------------------------------------

    private static int balance(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        CisConfig config = CisConfig.get();
        CommandSourceStack source = ctx.getSource();

        PlayerProfile profile = store.profile(player);
        Msg.ok(source, Msg.header("Accounts"));
        Msg.ok(source, Msg.field("Your wallet", config.money(profile.wallet())));

        // Uses factionOf rather than ownFaction, so a player without a faction still sees their
        // wallet and the faction lines are skipped.
        Faction faction = store.factionOf(player.getUUID());
        if (faction != null) {
            Msg.ok(source, Msg.field("Treasury", config.money(faction.treasury())));
            Member member = faction.member(player.getUUID());
            if (member != null) {
                Msg.ok(source, Msg.field("You contributed", config.money(member.contributed())));
                // A member with no matching job gets no salary line. The interval shown is the
                // configured payroll period in minutes.
                Job job = faction.job(member.jobId());
                if (job != null) {
                    Msg.ok(source, Msg.field("Salary", config.money(job.salary())
                            + " every " + config.payrollIntervalMinutes
                            + " min as " + job.title()));
                }
            }
        }
        return 1;
    }

    private static int transfer(CommandContext<CommandSourceStack> ctx, boolean deposit)
            throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        long amount = LongArgumentType.getLong(ctx, "amount");

        PlayerProfile profile = store.profile(player);
        CisConfig config = CisConfig.get();
        if (deposit) {
            if (!Perms.can(player, faction, FactionPermission.BANK_DEPOSIT))
                throw CommandUtil.NO_PERMISSION.create();
            // The wallet is charged first, so if it holds too little, take fails and the treasury
            // is never touched.
            if (!profile.take(amount)) {
                Msg.fail(source, Msg.bad("You only have " + config.money(profile.wallet()) + "."));
                return 0;
            }
            faction.deposit(amount);
            Member member = faction.member(player.getUUID());
            // Contributions only grow on deposits, and withdrawals leave them unchanged.
            if (member != null) member.addContribution(amount);
            // The whole faction is told about the deposit, and no separate reply goes to the
            // depositor.
            store.messageFaction(faction, Msg.good(player.getGameProfile().getName()
                    + " deposited " + config.money(amount) + "."));
        } else {
            if (!Perms.can(player, faction, FactionPermission.BANK_WITHDRAW))
                throw CommandUtil.NO_PERMISSION.create();
            // withdraw both checks and deducts. When it returns false the treasury is unchanged
            // and the wallet is not credited.
            if (!faction.withdraw(amount)) {
                Msg.fail(source, Msg.bad("The treasury only holds "
                        + config.money(faction.treasury()) + "."));
                return 0;
            }
            profile.give(amount);
            store.messageFaction(faction, Msg.warn(player.getGameProfile().getName()
                    + " withdrew " + config.money(amount) + "."));
        }
        // Reached only after one of the two branches succeeded. Every refused path returns or
        // throws before this point.
        store.markDirty();
        return 1;
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        GameProfile target = CommandUtil.profile(ctx, "player");
        long amount = LongArgumentType.getLong(ctx, "amount");
        CisConfig config = CisConfig.get();
        CommandSourceStack source = ctx.getSource();

        // Paying yourself is refused before any money moves.
        if (target.getId().equals(player.getUUID())) {
            Msg.fail(source, Msg.bad("Paying yourself achieves very little."));
            return 0;
        }
        PlayerProfile from = store.profile(player);
        // The sender is charged first, and the recipient is credited only when take succeeds.
        if (!from.take(amount)) {
            Msg.fail(source, Msg.bad("You only have " + config.money(from.wallet()) + "."));
            return 0;
        }
        // Looks up the recipient's profile by id and name, which lets the payment go to a player
        // who is not online.
        PlayerProfile to = store.profile(target.getId(), target.getName());
        to.give(amount);
        store.markDirty();

        Msg.ok(source, Msg.good("Sent " + config.money(amount) + " to " + target.getName() + "."));
        // Only an online recipient gets a chat notice. An offline one just sees a higher balance
        // later.
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(target.getId());
        if (online != null) {
            Msg.tell(online, Msg.good(player.getGameProfile().getName()
                    + " sent you " + config.money(amount) + "."));
        }
        return 1;
    }

    // --- Tiers --------------------------------------------------------------

    private static int tier(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        CisConfig config = CisConfig.get();

        Msg.ok(source, Msg.header("Tiers"));
        for (Tier tier : Tier.values()) {
            boolean current = tier == faction.tier();
            // Compares tier levels, so the current tier and every lower tier are drawn in the
            // tier's own colour. Higher tiers are greyed and show their cost and member
            // requirement.
            boolean reached = tier.level() <= faction.tier().level();
            // The current tier is marked with ">", and the other lines are indented to line up
            // with it.
            MutableComponent line = Component.literal(current ? " > " : "   ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(tier.level() + ". " + tier.display())
                            .withStyle(reached ? tier.color() : ChatFormatting.DARK_GRAY))
                    .append(Component.literal("  " + tier.maxClaims() + " chunks, "
                            + tier.maxMembers() + " members, "
                            + tier.maxHomes() + " homes").withStyle(ChatFormatting.GRAY));
            if (!reached) {
                line.append(Component.literal("  costs " + config.money(tier.upgradeCost())
                        + " and " + tier.requiredMembers() + " members")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            Msg.ok(source, line);
        }
        return 1;
    }

    private static int upgrade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        CisConfig config = CisConfig.get();
        if (!Perms.can(player, faction, FactionPermission.UPGRADE_TIER)) throw CommandUtil.NO_PERMISSION.create();

        // Stops here at the top tier so that next() is never called on it.
        if (faction.tier().isMax()) {
            Msg.fail(source, Msg.warn("Your faction is already at the highest tier."));
            return 0;
        }
        Tier next = faction.tier().next();
        // The member requirement is checked before any money is taken, so a refused upgrade costs
        // nothing.
        if (faction.size() < next.requiredMembers()) {
            Msg.fail(source, Msg.bad(next.display() + " needs " + next.requiredMembers()
                    + " members, you have " + faction.size() + "."));
            return 0;
        }
        // withdraw pays the cost and checks the balance in one call, and on false the tier stays
        // unchanged.
        if (!faction.withdraw(next.upgradeCost())) {
            Msg.fail(source, Msg.bad(next.display() + " costs "
                    + config.money(next.upgradeCost()) + ", the treasury holds "
                    + config.money(faction.treasury()) + "."));
            return 0;
        }
        faction.setTier(next);
        store.markDirty();

        store.messageFaction(faction, Msg.good("The faction advanced to ")
                .append(Component.literal(next.display()).withStyle(next.color())));
        // Besides the faction message, the new tier is announced through Msg.okBroadcast.
        Msg.okBroadcast(source, Msg.info(faction.displayName() + " is now a "
                + next.display() + "."));
        return 1;
    }

    // --- Relations ----------------------------------------------------------

    private static int relation(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction own = CommandUtil.ownFaction(ctx);
        Faction other = CommandUtil.faction(ctx, "faction");
        CommandSourceStack source = ctx.getSource();
        if (!Perms.can(player, own, FactionPermission.RELATIONS)) throw CommandUtil.NO_PERMISSION.create();

        // byId returns null for a kind it does not know, and the command then fails without
        // changing anything.
        Relation relation = Relation.byId(StringArgumentType.getString(ctx, "kind"));
        if (relation == null) {
            Msg.fail(source, Msg.bad("Unknown relation."));
            return 0;
        }
        // Setting a relation with your own faction is refused.
        if (other.id().equals(own.id())) {
            Msg.fail(source, Msg.bad("A faction is always at peace with itself."));
            return 0;
        }
        // War needs DECLARE_WAR on top of the RELATIONS permission checked above.
        if (relation == Relation.WAR && !Perms.can(player, own, FactionPermission.DECLARE_WAR)) {
            throw CommandUtil.NO_PERMISSION.create();
        }

        // Hostile relations and neutral take effect right away; the others need
        // both sides to make the same offer.
        boolean immediate = relation == Relation.ENEMY
                || relation == Relation.WAR
                || relation == Relation.NEUTRAL;
        // Friendly kinds need a matching offer from both sides. If faction A offers R to B,
        // pendingOffers[A][B] becomes R. When B later runs the command for R toward A,
        // pendingOffers[A][B] equals R and the relation applies. If B offers a different kind, B's
        // offer is stored as well and A's offer stays waiting.
        if (!immediate) {
            Map<String, Relation> theirOffers = pendingOffers.get(other.id());
            if (theirOffers == null || theirOffers.get(own.id()) != relation) {
                // Replaces any earlier offer this faction made to the same target.
                pendingOffers.computeIfAbsent(own.id(), k -> new HashMap<>())
                        .put(other.id(), relation);
                Msg.ok(source, Msg.info("Offer sent. It applies once " + other.displayName()
                        + " runs the same command."));
                // Only members of the other faction who hold the RELATIONS permission are told how
                // to accept.
                store.messageFactionWithPermission(other, FactionPermission.RELATIONS,
                        Msg.info(own.displayName() + " offers " + relation.display()
                                + ". Accept with /f relation " + relation.id() + " " + own.id()));
                return 1;
            }
            // Their offer is used up on acceptance, so it cannot be accepted a second time.
            theirOffers.remove(own.id());
            // setMutualRelation is given both factions so the relation is recorded on each side.
            store.setMutualRelation(own, other, relation);
            store.messageFaction(own, Msg.good(other.displayName()
                    + " accepted: " + relation.display() + "."));
            store.messageFaction(other, Msg.good(own.displayName()
                    + " accepted: " + relation.display() + "."));
            return 1;
        }

        // Our own friendly offer to them is withdrawn, so accepting it later cannot undo this.
        Map<String, Relation> ourOffers = pendingOffers.get(own.id());
        if (ourOffers != null) ourOffers.remove(other.id());
        // Neutral is set only on this faction's side, while enemy and war are written to both
        // factions.
        own.setRelation(other.id(), relation);
        if (relation != Relation.NEUTRAL) {
            other.setRelation(own.id(), relation);
        }
        // Saves the relation changes made directly on the two factions.
        store.markDirty();
        store.messageFaction(own, Msg.warn("Relation with " + other.displayName()
                + " set to " + relation.display() + "."));
        store.messageFaction(other, Msg.warn(own.displayName()
                + " now regards you as " + relation.display() + "."));
        Msg.ok(source, Msg.good("Relation updated."));
        return 1;
    }

    private static int flags(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        Msg.ok(source, Msg.header(faction.displayName() + " flags"));
        // Lists every flag that FactionFlag defines, with its current on or off state.
        for (FactionFlag flag : FactionFlag.values()) {
            boolean on = faction.flag(flag);
            MutableComponent line = Component.literal(" " + flag.id() + ": ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(on ? "on" : "off")
                            .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
            // Clicking a line suggests the command with the opposite value, so a pvp flag that is
            // on suggests "/f flag pvp false". Hovering shows the flag's description.
            Msg.ok(source, Msg.hoverText(Msg.suggest(line, "/f flag " + flag.id() + " " + !on),
                    flag.description()));
        }
        return 1;
    }

    private static int setFlag(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack source = ctx.getSource();
        if (!Perms.can(player, faction, FactionPermission.FLAGS)) throw CommandUtil.NO_PERMISSION.create();

        // A flag id that byId does not know is refused before the value is read.
        FactionFlag flag = FactionFlag.byId(StringArgumentType.getString(ctx, "flag"));
        if (flag == null) {
            Msg.fail(source, Msg.bad("Unknown flag. Try /f flags"));
            return 0;
        }
        boolean value = BoolArgumentType.getBool(ctx, "value");
        // Border control needs its own permission in addition to FLAGS, and it is checked before
        // anything changes.
        if (flag == FactionFlag.BORDER_CONTROL
                && !Perms.can(player, faction, FactionPermission.BORDER_CONTROL)) {
            throw CommandUtil.NO_PERMISSION.create();
        }

        faction.setFlag(flag, value);
        // Changing the PvP flag also calls syncTeam on the store, and other flags skip that call.
        if (flag == FactionFlag.PVP) store.syncTeam(faction);
        store.markDirty();
        Msg.ok(source, Msg.good(flag.id() + " is now " + (value ? "on" : "off") + "."));
        return 1;
    }
}

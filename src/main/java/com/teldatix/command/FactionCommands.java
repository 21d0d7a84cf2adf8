/*
 * Builds the Brigadier command tree for faction management, registers it under /faction, and
 * points /f at it through a redirect. It then runs each subcommand against the shared FactionStore
 * and the Faction objects that the store holds. An executor resolves what it needs through
 * CommandUtil: the store, the calling player, the caller's own faction or a named one, and target
 * profiles. It checks operator status, CisConfig switches and rank permissions through Perms.
 * Executors that change a faction finish with markDirty or a store method that records the change.
 * Each executor returns a Brigadier result count: usually 1, the number of players affected for
 * bulk commands, and 0 when a check stops it early.
 */
package com.teldatix.command;

import com.teldatix.config.CisConfig;
import com.teldatix.gui.FactionMenu;
import com.teldatix.gui.GuiPage;
import com.teldatix.model.ChatChannel;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionBanner;
import com.teldatix.model.FactionFlag;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Rank;
import com.teldatix.model.Tier;
import com.teldatix.net.CisNetwork;
import com.teldatix.store.Banners;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.teldatix.util.TimeUtil;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ColorArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * The {@code /faction} tree. {@code /f} answers identically through a redirect.
 */
public final class FactionCommands {

    /**
     * Checked only after create has lowercased the id, so "Iron_Guard" passes as "iron_guard",
     * while spaces, dots or accented letters fail. The length limits are checked separately in
     * create.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]+");

    private FactionCommands() {
    }

    /**
     * Builds the whole tree on one root before a single register call. Requirements therefore
     * belong to individual nodes: "/f join x" stays open to everyone, while "/f join x Steve"
     * needs an operator because the requirement sits on the players argument.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Bare /faction opens the menu. Every subcommand below carries its own executor, so the
        // root executor runs only when nothing follows the literal.
        LiteralArgumentBuilder<CommandSourceStack> root = literal("faction").executes(FactionCommands::menu);

        root.then(literal("menu").executes(FactionCommands::menu));
        root.then(literal("help").executes(FactionCommands::help));

        // Founding.
        root.then(literal("create")
                .requires(s -> !CisConfig.get().opOnlyFactionCreation || Perms.isOp(s))
                .then(argument("id", StringArgumentType.word()).executes(c -> create(c, null))
                        .then(argument("displayName", StringArgumentType.greedyString())
                                .executes(c -> create(c, StringArgumentType.getString(c, "displayName"))))));
        // Disband has no node requirement. Operator, configuration and permission checks happen
        // inside disband, so a non-operator still sees the command and gets a refusal message or a
        // permission error.
        root.then(literal("disband")
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .executes(FactionCommands::disband)));

        // Membership. /f join <faction> with no players joins yourself; with players it is
        // an operator command.
        root.then(literal("join")
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .executes(FactionCommands::joinSelf)
                        .then(argument("players", GameProfileArgument.gameProfile())
                                .requires(Perms::isOp)
                                .executes(c -> joinOthers(c, Rank.lowest()))
                                .then(argument("rank", StringArgumentType.word()).suggests(Suggestions.RANKS)
                                        .executes(c -> joinOthers(c, rank(c, "rank")))))));
        // Bare leave acts on the caller. Adding player arguments switches to the operator-only
        // bulk removal, and that gate sits on the argument node.
        root.then(literal("leave").executes(FactionCommands::leaveSelf)
                .then(argument("players", GameProfileArgument.gameProfile()).requires(Perms::isOp)
                        .executes(FactionCommands::leaveOthers)));
        // The operator gate is on the literal, so non-operators do not see empty at all.
        root.then(literal("empty").requires(Perms::isOp)
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .executes(FactionCommands::empty)));

        // Invite, uninvite and kick accept any game profile. The caller's right to act in their
        // own faction is checked inside each executor rather than by a node requirement.
        root.then(literal("invite")
                .then(argument("player", GameProfileArgument.gameProfile()).executes(FactionCommands::invite)));
        root.then(literal("uninvite")
                .then(argument("player", GameProfileArgument.gameProfile()).executes(FactionCommands::uninvite)));
        root.then(literal("kick")
                .then(argument("player", GameProfileArgument.gameProfile()).executes(FactionCommands::kick)));

        // Ranks, ladder and permissions.
        root.then(literal("rank")
                .then(literal("list").executes(c -> rankList(c, CommandUtil.ownFaction(c)))
                        .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                                .executes(c -> rankList(c, CommandUtil.faction(c, "faction")))))
                .then(literal("set")
                        .then(argument("player", GameProfileArgument.gameProfile())
                                .then(argument("rank", StringArgumentType.word()).suggests(Suggestions.RANKS)
                                        .executes(FactionCommands::rankSet))))
                .then(literal("setin").requires(Perms::isOp)
                        .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                                .then(argument("player", GameProfileArgument.gameProfile())
                                        .then(argument("rank", StringArgumentType.word()).suggests(Suggestions.RANKS)
                                                .executes(FactionCommands::rankSetIn)))))
                .then(literal("perm")
                        .then(argument("rank", StringArgumentType.word()).suggests(Suggestions.RANKS)
                                .then(argument("permission", StringArgumentType.word()).suggests(Suggestions.PERMISSIONS)
                                        .then(literal("allow").executes(c -> rankPerm(c, true)))
                                        .then(literal("deny").executes(c -> rankPerm(c, false)))
                                        .then(literal("reset").executes(c -> rankPerm(c, null))))))
                .then(literal("perms")
                        .then(argument("rank", StringArgumentType.word()).suggests(Suggestions.RANKS)
                                .executes(FactionCommands::rankPerms))));
        // Promote and demote share shift. The integer only selects the direction and the
        // permission checked: 1 steps the target one rung up, -1 one rung down.
        root.then(literal("promote").then(argument("player", GameProfileArgument.gameProfile())
                .executes(c -> shift(c, 1))));
        root.then(literal("demote").then(argument("player", GameProfileArgument.gameProfile())
                .executes(c -> shift(c, -1))));
        // The title is a greedy string, so it may contain spaces and runs to the end of the input.
        root.then(literal("title")
                .then(argument("player", GameProfileArgument.gameProfile())
                        .then(argument("title", StringArgumentType.greedyString()).executes(FactionCommands::title))));

        // Profile presentation.
        root.then(literal("desc").then(argument("text", StringArgumentType.greedyString())
                .executes(c -> profileEdit(c, "desc"))));
        // Desc and motd take the rest of the line. The tag below takes a single word, so it cannot
        // contain spaces.
        root.then(literal("motd").then(argument("text", StringArgumentType.greedyString())
                .executes(c -> profileEdit(c, "motd"))));
        root.then(literal("tag").then(argument("text", StringArgumentType.word())
                .executes(c -> profileEdit(c, "tag"))));
        // The colour argument only accepts named chat colours, which setColor stores and pushes to
        // the faction team.
        root.then(literal("color").then(argument("color", ColorArgument.color())
                .executes(FactionCommands::setColor)));
        // Bare /f banner shows the adopted flag. Set, give and clear change it or hand out a copy.
        root.then(literal("banner")
                .executes(FactionCommands::bannerInfo)
                .then(literal("set").executes(FactionCommands::bannerSet))
                .then(literal("give").executes(FactionCommands::bannerGive))
                .then(literal("clear").executes(FactionCommands::bannerClear)));

        // Discovery.
        root.then(literal("list").executes(c -> list(c, 1))
                .then(argument("page", IntegerArgumentType.integer(1))
                        .executes(c -> list(c, IntegerArgumentType.getInteger(c, "page")))));
        // Without an argument, info and members show the caller's own faction through
        // CommandUtil.ownFaction. With one, they look up the named faction instead.
        root.then(literal("info").executes(c -> info(c, CommandUtil.ownFaction(c)))
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .executes(c -> info(c, CommandUtil.faction(c, "faction")))));
        root.then(literal("members").executes(c -> members(c, CommandUtil.ownFaction(c)))
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .executes(c -> members(c, CommandUtil.faction(c, "faction")))));
        // Top takes no arguments and always shows at most ten factions.
        root.then(literal("top").executes(FactionCommands::top));

        // The channel is a free word here; chat rejects unknown ids with a message instead of a
        // syntax error.
        root.then(literal("chat").then(argument("channel", StringArgumentType.word()).suggests(Suggestions.CHANNELS)
                .executes(FactionCommands::chat)));

        // Operators only.
        root.then(literal("modify").requires(Perms::isOp)
                .then(argument("faction", StringArgumentType.word()).suggests(Suggestions.FACTIONS)
                        .then(literal("displayname").then(argument("value", StringArgumentType.greedyString())
                                .executes(c -> modify(c, "displayname"))))
                        .then(literal("tag").then(argument("value", StringArgumentType.word())
                                .executes(c -> modify(c, "tag"))))
                        .then(literal("tier").then(argument("value", StringArgumentType.word()).suggests(Suggestions.TIERS)
                                .executes(c -> modify(c, "tier"))))
                        .then(literal("treasury").then(argument("amount", LongArgumentType.longArg(0))
                                .executes(c -> modify(c, "treasury"))))
                        .then(literal("warpoints").then(argument("amount", IntegerArgumentType.integer(0))
                                .executes(c -> modify(c, "warpoints"))))
                        .then(literal("bonusclaims").then(argument("amount", IntegerArgumentType.integer(0))
                                .executes(c -> modify(c, "bonusclaims"))))));

        // These run before d.register so the land and war subcommands become children of this root
        // and can also be reached through the /f redirect.
        LandCommands.append(root);
        WarCommands.append(root);

        // register returns the finished node, which the /f alias below needs as its redirect
        // target.
        LiteralCommandNode<CommandSourceStack> node = d.register(root);
        // /f redirects to the registered /faction node, so it shares every child, requirement and
        // executor below the root. A redirect does not carry the root's own executor, so bare /f
        // gets the menu here. A subcommand added only here would not appear under /faction.
        d.register(literal("f").executes(FactionCommands::menu).redirect(node));
    }

    /* ---------- founding ---------- */

    private static int create(CommandContext<CommandSourceStack> c, String explicitName) throws CommandSyntaxException {
        // Founds an empty faction. The creator is recorded by name only and is not added as a
        // member; the follow-up message suggests /f join for that.
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        // Lowercasing happens before validation and the duplicate check, so "Alpha" and "alpha"
        // collide on the same id.
        String id = StringArgumentType.getString(c, "id").toLowerCase(Locale.ROOT);

        // With maxFactionIdLength at 16, "a" fails for being too short, "ab" passes, and a
        // 17-character id fails; characters outside VALID_ID fail whatever the length.
        if (id.length() < 2 || id.length() > CisConfig.get().maxFactionIdLength
                || !VALID_ID.matcher(id).matches()) {
            Msg.fail(source, Msg.bad("A faction id is 2 to " + CisConfig.get().maxFactionIdLength
                    + " characters of a-z, 0-9, underscore or dash."));
            return 0;
        }
        // Ids are unique keys in the store, so an existing faction with this id stops creation
        // before anything is written.
        if (store.faction(id) != null) {
            Msg.fail(source, Msg.bad("A faction with that id already exists."));
            return 0;
        }
        // Without the optional greedy display name, the id doubles as the display name, so "/f
        // create vikings" shows as "vikings".
        Faction faction = store.createFaction(id, explicitName != null ? explicitName : id, source.getTextName());
        Msg.okBroadcast(source, Msg.good("Created faction ")
                .append(Component.literal(faction.displayName()).withStyle(faction.chatColor()))
                .append(Component.literal(" [" + faction.tag() + "]").withStyle(ChatFormatting.DARK_GRAY)));
        Msg.ok(source, Msg.info("Nobody is in it yet. Add members with ")
                .append(Msg.suggest(Msg.raw("/f join " + id + " <player>", ChatFormatting.AQUA), "/f join " + id + " ")));
        return 1;
    }

    /**
     * Operators may disband any faction without further checks. For anyone else the order of
     * checks matters: the server-wide opOnlyFactionCreation switch refuses first, and only then
     * are membership and the DISBAND rank permission tested.
     */
    private static int disband(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        Faction faction = CommandUtil.faction(c, "faction");

        if (!Perms.isOp(source)) {
            if (CisConfig.get().opOnlyFactionCreation) {
                Msg.fail(source, Msg.bad("Only operators can disband factions on this server."));
                return 0;
            }
            // CommandUtil.player fails for a console source, but consoles only reach this point
            // when they are not operators.
            ServerPlayer player = CommandUtil.player(c);
            if (!faction.isMember(player.getUUID()) || !Perms.can(player, faction, FactionPermission.DISBAND)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
        }
        // Sent before disbandFaction, so the notice is addressed while the faction still exists in
        // the store with its roster.
        store.messageFaction(faction, Msg.bad("Your faction has been disbanded."));
        store.disbandFaction(faction);
        // The local faction reference still supplies the display name after the store has dropped
        // the faction.
        Msg.okBroadcast(source, Msg.warn("Disbanded faction " + faction.displayName() + "."));
        return 1;
    }

    /* ---------- membership ---------- */

    private static int joinSelf(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Self-join runs its refusals in a fixed order: already a member, in some other faction,
        // invite-only without a valid invite, then full. A player ends up in at most one faction
        // through this path.
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.faction(c, "faction");
        CommandSourceStack source = c.getSource();

        if (faction.isMember(player.getUUID())) {
            Msg.fail(source, Msg.bad("You are already in that faction."));
            return 0;
        }
        if (store.factionOf(player.getUUID()) != null) {
            Msg.fail(source, Msg.bad("Leave your current faction first."));
            return 0;
        }
        // Either the OPEN flag or an unexpired invite lets a player in. An operator skips this
        // check only; the capacity check below still applies.
        if (!faction.flag(FactionFlag.OPEN) && !faction.hasValidInvite(player.getUUID())
                && !Perms.isOp(player)) {
            Msg.fail(source, Msg.bad("That faction is invite only."));
            return 0;
        }
        // Capacity comes from the faction's tier. With maxMembers 10, a faction of 9 accepts one
        // more and a faction of 10 refuses.
        if (faction.size() >= faction.tier().maxMembers()) {
            Msg.fail(source, Msg.bad("That faction is full for its tier."));
            return 0;
        }
        // New members always start at Rank.lowest(); only the operator path in joinOthers can pick
        // another rank.
        store.addMember(faction, player.getUUID(), player.getGameProfile().getName(), Rank.lowest());
        store.messageFaction(faction, Msg.good(player.getGameProfile().getName() + " joined the faction."));
        Msg.ok(source, Msg.good("You joined ")
                .append(Component.literal(faction.displayName()).withStyle(faction.chatColor())));
        return 1;
    }

    /**
     * Operator bulk add. rank is Rank.lowest() unless the optional rank argument was given, and
     * each profile is handled in the order the selector returned.
     */
    private static int joinOthers(CommandContext<CommandSourceStack> c, Rank rank) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        Faction faction = CommandUtil.faction(c, "faction");
        Collection<GameProfile> profiles = CommandUtil.profiles(c, "players");
        CommandSourceStack source = c.getSource();
        int added = 0;

        for (GameProfile profile : profiles) {
            // Existing members are skipped silently and do not count towards the returned total.
            if (faction.isMember(profile.getId())) {
                continue;
            }
            // The first profile that would overflow the tier limit stops the loop, and players
            // added earlier stay in. Three profiles with two free slots add two, report the
            // faction as full, and return 2.
            if (faction.size() >= faction.tier().maxMembers()) {
                Msg.fail(source, Msg.bad(faction.displayName() + " is full for tier "
                        + faction.tier().display() + "."));
                break;
            }
            store.addMember(faction, profile.getId(), profile.getName(), rank);
            added++;
            // Only players who are online at this moment get the personal notice; offline
            // additions are reflected solely in the summary count.
            ServerPlayer online = source.getServer().getPlayerList().getPlayer(profile.getId());
            if (online != null) {
                Msg.tell(online, Msg.good("You were added to ")
                        .append(Component.literal(faction.displayName()).withStyle(faction.chatColor()))
                        .append(Component.literal(" as " + rank.display())));
            }
        }
        Msg.ok(source, Msg.good("Added " + added + " player(s) to " + faction.displayName() + "."));
        // Returning the count lets command blocks and /execute see how many players were actually
        // added, which can be 0.
        return added;
    }

    /**
     * ownFaction resolves the caller's faction, so a player without one never reaches the checks
     * below.
     */
    private static int leaveSelf(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        CommandSourceStack source = c.getSource();
        Faction faction = CommandUtil.ownFaction(c);

        // With allowSelfLeave off, only operators may walk out on their own. Everyone else needs
        // an operator to use the bulk form.
        if (!CisConfig.get().allowSelfLeave && !Perms.isOp(player)) {
            Msg.fail(source, Msg.bad("Ask an operator to move you out of the faction."));
            return 0;
        }
        Member member = faction.member(player.getUUID());
        // A leader may leave only as the last member: with size 1 the leader leaves and the
        // faction stays behind with no members, while with size 2 or more leadership must be
        // passed on first.
        if (member != null && member.rank() == Rank.LEADER && faction.size() > 1) {
            Msg.fail(source, Msg.bad("Hand the leadership over first: /f rank set <player> leader"));
            return 0;
        }
        // Removal comes before the faction broadcast, so the leaver is told only through the
        // personal confirmation below.
        store.removeMember(faction, player.getUUID());
        store.messageFaction(faction, Msg.warn(player.getGameProfile().getName() + " left the faction."));
        Msg.ok(source, Msg.info("You left " + faction.displayName() + "."));
        return 1;
    }

    /**
     * Each profile is matched to whatever faction currently holds it, so one command can pull
     * players out of several factions. Profiles that are in no faction are skipped and not
     * counted.
     */
    private static int leaveOthers(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        int removed = 0;
        for (GameProfile profile : CommandUtil.profiles(c, "players")) {
            Faction faction = store.factionOf(profile.getId());
            if (faction == null) {
                continue;
            }
            store.removeMember(faction, profile.getId());
            store.messageFaction(faction, Msg.warn(profile.getName() + " was removed from the faction."));
            removed++;
        }
        Msg.ok(source, Msg.good("Removed " + removed + " player(s) from their factions."));
        return removed;
    }

    /** Mirrors {@code /f empty}: drops every member without disbanding the faction. */
    private static int empty(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Reported and returned from the size captured before removal; a faction of 5 returns 5
        // even though it ends with 0.
        FactionStore store = CommandUtil.store();
        Faction faction = CommandUtil.faction(c, "faction");
        int size = faction.size();
        // Told before the loop, while they are still members who can read it.
        store.messageFaction(faction, Msg.warn("The faction roster was cleared."));
        // List.copyOf takes a snapshot, so removeMember can change the member map without
        // disturbing the loop that walks it.
        for (Member member : List.copyOf(faction.memberMap().values())) {
            store.removeMember(faction, member.uuid());
        }
        Msg.ok(c.getSource(), Msg.good("Removed all " + size + " member(s) from "
                + faction.displayName() + "."));
        return size;
    }

    /**
     * Inviting needs the INVITE rank permission in the caller's own faction. The invite is stored
     * on the Faction object itself, which is why markDirty is called by hand afterwards.
     */
    private static int invite(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.INVITE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(c, "player");
        // A configured expiry of 0 or less passes 0 instead of a timestamp. Otherwise 30 minutes
        // gives now plus 1,800,000 ms; the 60_000L literal keeps the product in long arithmetic.
        long expires = CisConfig.get().inviteExpiryMinutes <= 0 ? 0
                : System.currentTimeMillis() + CisConfig.get().inviteExpiryMinutes * 60_000L;
        faction.invite(profile.getId(), expires);
        CommandUtil.store().markDirty();
        // An online invitee gets a clickable [Join] that runs /f join with the faction id, which
        // then passes the invite check in joinSelf.
        ServerPlayer online = c.getSource().getServer().getPlayerList().getPlayer(profile.getId());
        if (online != null) {
            Msg.tell(online, Msg.good("You were invited to ")
                    .append(Component.literal(faction.displayName()).withStyle(faction.chatColor()))
                    .append(Component.literal(". "))
                    .append(Msg.run(Msg.raw("[Join]", ChatFormatting.AQUA), "/f join " + faction.id())));
        }
        Msg.ok(c.getSource(), Msg.good("Invited " + profile.getName() + "."));
        return 1;
    }

    /**
     * Withdrawing uses the same INVITE permission as issuing. It does not report whether an invite
     * existed, so it succeeds either way.
     */
    private static int uninvite(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.INVITE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(c, "player");
        faction.revokeInvite(profile.getId());
        CommandUtil.store().markDirty();
        Msg.ok(c.getSource(), Msg.info("Invite for " + profile.getName() + " withdrawn."));
        return 1;
    }

    /**
     * Kicking needs the KICK permission, a target that is a member of the caller's faction
     * (memberOrThrow raises otherwise), and a caller who outranks that target.
     */
    private static int kick(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.KICK)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(c, "player");
        Member target = CommandUtil.memberOrThrow(faction, profile);
        if (!Perms.outranks(player, faction, target)) {
            Msg.fail(c.getSource(), Msg.bad("You cannot kick somebody of equal or higher rank."));
            return 0;
        }
        store.removeMember(faction, profile.getId());
        store.messageFaction(faction, Msg.warn(profile.getName() + " was kicked by "
                + player.getGameProfile().getName() + "."));
        Msg.ok(c.getSource(), Msg.good("Kicked " + profile.getName() + "."));
        return 1;
    }

    /* ---------- ranks and permissions ---------- */

    private static Rank rank(CommandContext<CommandSourceStack> c, String arg) throws CommandSyntaxException {
        // Shared parser for rank arguments. An unknown id raises a command error, so callers
        // always receive a non-null Rank.
        Rank rank = Rank.byId(StringArgumentType.getString(c, arg));
        if (rank == null) {
            throw new SimpleCommandExceptionType(Component.literal("Unknown rank")).create();
        }
        return rank;
    }

    /**
     * Both entry points share applyRank and differ only in how the faction is chosen: the caller's
     * own faction, or the named one for the operator-only setin.
     */
    private static int rankSet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return applyRank(c, CommandUtil.ownFaction(c));
    }

    private static int rankSetIn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return applyRank(c, CommandUtil.faction(c, "faction"));
    }

    /**
     * The tier ceiling is checked for everyone, operators included. Permission, outranking and
     * grant-limit checks apply only to non-operators, and the caller must still be a player.
     */
    private static int applyRank(CommandContext<CommandSourceStack> c, Faction faction) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        GameProfile profile = CommandUtil.profile(c, "player");
        Rank rank = rank(c, "rank");

        Member target = CommandUtil.memberOrThrow(faction, profile);
        // The tier sets the highest reachable rank. If a tier unlocks ranks only up to officer,
        // asking for coleader is refused before any permission check.
        if (rank.weight() > faction.highestAvailableRank().weight()) {
            Msg.fail(c.getSource(), Msg.bad("Tier " + faction.tier().display() + " unlocks ranks up to "
                    + faction.highestAvailableRank().display() + ". Upgrade the faction to go higher."));
            return 0;
        }
        if (!Perms.isOp(player)) {
            // Setting a rank that outranks the target's current one needs PROMOTE. Anything else,
            // including the same rank again, is treated as a demotion and needs DEMOTE.
            if (!Perms.can(player, faction,
                    rank.outranks(target.rank()) ? FactionPermission.PROMOTE : FactionPermission.DEMOTE)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
            if (!Perms.outranks(player, faction, target)) {
                Msg.fail(c.getSource(), Msg.bad("You cannot change the rank of somebody at or above your own."));
                return 0;
            }
            // Even with the right permission, the new rank may not exceed the highest rank
            // Perms.maximumGrantable allows this caller to hand out.
            if (rank.weight() > Perms.maximumGrantable(player, faction).weight()) {
                Msg.fail(c.getSource(), Msg.bad("The highest rank you can hand out is "
                        + Perms.maximumGrantable(player, faction).display() + "."));
                return 0;
            }
        }
        // Keeps a single leader: the sitting leader drops to co-leader before the target is
        // raised. If the target already is the leader, they are lowered and then raised back.
        if (rank == Rank.LEADER) {
            faction.leader().ifPresent(current -> current.setRank(Rank.COLEADER));
        }
        target.setRank(rank);
        store.markDirty();
        store.messageFaction(faction, Msg.info(target.name() + " is now " + rank.display()
                + " of " + faction.displayName() + "."));
        Msg.ok(c.getSource(), Msg.good(target.name() + " set to " + rank.display() + "."));
        return 1;
    }

    /**
     * Moves the target one rung along the ladder. The permission check here applies to operators
     * too; only the final grant-limit check exempts them.
     */
    private static int shift(CommandContext<CommandSourceStack> c, int direction) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        GameProfile profile = CommandUtil.profile(c, "player");
        Member target = CommandUtil.memberOrThrow(faction, profile);

        FactionPermission perm = direction > 0 ? FactionPermission.PROMOTE : FactionPermission.DEMOTE;
        if (!Perms.can(player, faction, perm)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        if (!Perms.outranks(player, faction, target)) {
            Msg.fail(c.getSource(), Msg.bad("You cannot change the rank of somebody at or above your own."));
            return 0;
        }
        // At either end of the ladder, next or previous is expected to return the same rank, and
        // the equality check below reports that as the end.
        Rank next = direction > 0 ? target.rank().next() : target.rank().previous();
        // The tier ceiling is tested before the end-of-ladder check and only when promoting, so
        // demotion is never blocked by tier.
        if (direction > 0 && next.weight() > faction.highestAvailableRank().weight()) {
            Msg.fail(c.getSource(), Msg.bad("Tier " + faction.tier().display()
                    + " unlocks ranks up to " + faction.highestAvailableRank().display() + "."));
            return 0;
        }
        if (next == target.rank()) {
            Msg.fail(c.getSource(), Msg.warn(target.name() + " is already at the end of the ladder."));
            return 0;
        }
        // A non-operator cannot lift someone above the highest rank they may grant, even if the
        // tier allows it.
        if (!Perms.isOp(player) && next.weight() > Perms.maximumGrantable(player, faction).weight()) {
            Msg.fail(c.getSource(), Msg.bad("That would put them at or above your own rank."));
            return 0;
        }
        // Only the faction broadcast confirms the change; the caller gets no separate personal
        // message.
        target.setRank(next);
        store.markDirty();
        store.messageFaction(faction, Msg.info(target.name() + " is now " + next.display() + "."));
        return 1;
    }

    /** Sets or clears one permission on a rank. {@code null} resets the rank to its defaults. */
    private static int rankPerm(CommandContext<CommandSourceStack> c, Boolean allow) throws CommandSyntaxException {
        // Editing rank permissions needs MANAGE_RANKS. allow is three-valued: true grants, false
        // denies, and null restores that rank's defaults.
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.MANAGE_RANKS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        Rank rank = rank(c, "rank");
        FactionPermission perm = FactionPermission.byId(StringArgumentType.getString(c, "permission"));
        if (perm == null) {
            Msg.fail(c.getSource(), Msg.bad("Unknown permission."));
            return 0;
        }
        // The leader rank cannot be edited at all, so no combination of denies can lock the leader
        // out of a permission.
        if (rank == Rank.LEADER) {
            Msg.fail(c.getSource(), Msg.bad("The leader rank always keeps every permission."));
            return 0;
        }
        if (allow == null) {
            faction.resetRankPermissions(rank);
            Msg.ok(c.getSource(), Msg.good(rank.display() + " permissions reset to the defaults."));
        } else {
            // A rank is allowed only what the editor holds, as with a job's grants.
            if (allow && !Perms.can(player, faction, perm)) {
                throw CommandUtil.NO_PERMISSION.create();
            }
            faction.setRankPermission(rank, perm, allow);
            Msg.ok(c.getSource(), Msg.good(rank.display() + ": " + perm.id()
                    + (allow ? " allowed" : " denied")));
        }
        // Reached from both branches, so a reset and a single change are both recorded.
        store.markDirty();
        return 1;
    }

    /**
     * Needs only membership in a faction, with no rank permission. It lists every
     * FactionPermission value, marking "+" in green when the rank holds it and "-" in grey when it
     * does not.
     */
    private static int rankPerms(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(c);
        Rank rank = rank(c, "rank");
        CommandSourceStack source = c.getSource();
        Msg.ok(source, Msg.header(rank.display() + " permissions"));
        for (FactionPermission perm : FactionPermission.values()) {
            boolean has = faction.permissionsOf(rank).contains(perm);
            Msg.ok(source, Component.literal(" " + (has ? "+ " : "- "))
                    .withStyle(has ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal(perm.id()).withStyle(has ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY)));
        }
        return 1;
    }

    /**
     * Walks Rank.values() in declaration order and includes ranks that hold nobody, which show "0
     * member(s)".
     */
    private static int rankList(CommandContext<CommandSourceStack> c, Faction faction) {
        CommandSourceStack source = c.getSource();
        Msg.ok(source, Msg.header("Ranks in " + faction.displayName()));
        for (Rank rank : Rank.values()) {
            int count = faction.countRank(rank);
            Msg.ok(source, Component.literal(" " + rank.display()).withStyle(rank.color())
                    .append(Component.literal(" (weight " + rank.weight() + ")").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal("  " + count + " member(s)").withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Titles need EDIT_PROFILE but no outranking, so anyone with that permission can retitle any
     * fellow member, including higher ranks.
     */
    private static int title(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(c, "player");
        Member target = CommandUtil.memberOrThrow(faction, profile);
        String title = StringArgumentType.getString(c, "title");
        target.setTitle(title);
        store.markDirty();
        Msg.ok(c.getSource(), Msg.good(target.name() + " is now titled " + title + "."));
        return 1;
    }

    /* ---------- presentation ---------- */

    private static int profileEdit(CommandContext<CommandSourceStack> c, String field) throws CommandSyntaxException {
        // Field is one of the three strings fixed in register. Only the tag needs syncTeam,
        // because the tag is also shown through the scoreboard team, while description and motd
        // live on the faction alone.
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        String text = StringArgumentType.getString(c, "text");
        switch (field) {
            case "desc" -> faction.setDescription(text);
            case "motd" -> faction.setMotd(text);
            case "tag" -> {
                faction.setTag(text);
                store.syncTeam(faction);
            }
            // An unmatched field changes nothing but still marks the store dirty and reports
            // success.
            default -> {
            }
        }
        store.markDirty();
        Msg.ok(c.getSource(), Msg.good("Updated the faction " + field + "."));
        return 1;
    }

    /** Mirrors {@code /f color <color>}; the colour rides on the faction team. */
    private static int setColor(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // The colour is stored on the faction and then pushed to the team by syncTeam, which is
        // what colours member names outside faction messages.
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        ChatFormatting color = ColorArgument.getColor(c, "color");
        faction.setChatColor(color);
        store.syncTeam(faction);
        store.markDirty();
        Msg.ok(c.getSource(), Msg.good("Faction colour set to ")
                .append(Component.literal(color.getName()).withStyle(color)));
        return 1;
    }

    /**
     * Any member may look. It returns 0 when no flag is adopted, so /execute treats that case as a
     * failure even though the reply is only informational.
     */
    private static int bannerInfo(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(c);
        CommandSourceStack source = c.getSource();
        Msg.ok(source, Msg.header(faction.displayName() + " flag"));
        if (!faction.hasBanner()) {
            Msg.ok(source, Msg.info("No flag adopted. Make a banner at a loom, hold it, then run /f banner set"));
            return 0;
        }
        Msg.ok(source, Msg.field("Design", faction.banner().describe()));
        // Each banner layer is printed as its pattern name and a readable colour from
        // Banners.describeColour, one line per layer.
        for (FactionBanner.Layer layer : faction.banner().layers()) {
            Msg.ok(source, Msg.field("  Layer", layer.patternName()
                    + " in " + Banners.describeColour(layer.color())));
        }
        return 1;
    }

    /**
     * Adopts the design of the banner held in the main hand. Banners.read returns null for
     * anything that is not a readable banner, and that case is refused before the faction changes.
     */
    private static int bannerSet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        CommandSourceStack source = c.getSource();
        if (!Perms.can(player, faction, FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        FactionBanner banner = Banners.read(player.getMainHandItem());
        if (banner == null) {
            Msg.fail(source, Msg.bad("Hold the banner you want to adopt in your main hand."));
            return 0;
        }
        faction.setBanner(banner);
        store.markDirty();
        store.messageFaction(faction, Msg.good(player.getGameProfile().getName()
                + " adopted a new faction flag: " + banner.describe()));
        return 1;
    }

    /** Hands out a copy of the faction flag, dropping it if the inventory is full. */
    private static int bannerGive(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Any member may take a copy, and no permission is checked. The stack is built from the
        // stored design and labelled with the faction's display name.
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        CommandSourceStack source = c.getSource();
        if (!faction.hasBanner()) {
            Msg.fail(source, Msg.bad("Your faction has no flag yet. See /f banner set"));
            return 0;
        }
        ItemStack stack = Banners.toStack(source.getServer(), faction.banner(), faction.displayName());
        // When addItem cannot fit the whole stack, the stack is dropped at the player's feet
        // instead.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
        Msg.ok(source, Msg.good("Here is the faction flag. Fly it proudly."));
        return 1;
    }

    /**
     * Setting the banner to null is how the faction loses its flag, after which hasBanner is false
     * and give refuses.
     */
    private static int bannerClear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        Faction faction = CommandUtil.ownFaction(c);
        if (!Perms.can(player, faction, FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        faction.setBanner(null);
        store.markDirty();
        Msg.ok(c.getSource(), Msg.info("Faction flag removed."));
        return 1;
    }

    /** Mirrors {@code /f modify <faction> <option> <value>}. */
    private static int modify(CommandContext<CommandSourceStack> c, String option) throws CommandSyntaxException {
        // Operator edits of one faction. The argument types already bound the numbers: treasury is
        // a long of at least 0, and war points and bonus claims are ints of at least 0.
        FactionStore store = CommandUtil.store();
        Faction faction = CommandUtil.faction(c, "faction");
        CommandSourceStack source = c.getSource();

        switch (option) {
            case "displayname" -> {
                faction.setDisplayName(StringArgumentType.getString(c, "value"));
                // The display name and tag also appear on the faction team, so both are pushed
                // there right away.
                store.syncTeam(faction);
            }
            case "tag" -> {
                faction.setTag(StringArgumentType.getString(c, "value"));
                store.syncTeam(faction);
            }
            case "tier" -> {
                var tier = Tier.byId(StringArgumentType.getString(c, "value"));
                // Only an unknown tier returns before markDirty, leaving the faction untouched.
                if (tier == null) {
                    Msg.fail(source, Msg.bad("Unknown tier."));
                    return 0;
                }
                faction.setTier(tier);
            }
            case "treasury" -> faction.setTreasury(LongArgumentType.getLong(c, "amount"));
            case "warpoints" -> {
                // Sets war points to an absolute value through an add-only method: the first call
                // cancels the current total, and the second adds the target. For example, 40
                // becomes 0, then 15.
                faction.addWarPoints(-faction.warPoints());
                faction.addWarPoints(IntegerArgumentType.getInteger(c, "amount"));
            }
            case "bonusclaims" -> faction.setBonusClaims(IntegerArgumentType.getInteger(c, "amount"));
            default -> {
            }
        }
        store.markDirty();
        Msg.ok(source, Msg.good("Updated " + option + " for " + faction.displayName() + "."));
        return 1;
    }

    /* ---------- discovery ---------- */

    private static int list(CommandContext<CommandSourceStack> c, int page) throws CommandSyntaxException {
        // Pages are fixed at 8 entries in the order of factionsSorted. Requesting a page past the
        // end is clamped to the last page rather than refused.
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        List<Faction> all = store.factionsSorted();
        int perPage = 8;
        // A ceiling division with a floor of one page. Seventeen factions give (17 + 7) / 8 = 3
        // pages, and zero factions still give page 1 of 1.
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.min(page, pages);

        Msg.ok(source, Msg.header("Factions " + page + "/" + pages));
        if (all.isEmpty()) {
            Msg.ok(source, Msg.info("No factions exist yet."));
            return 1;
        }
        // Page 3 of seventeen factions runs indices 16 up to min(24, 17), so it shows just the
        // last faction; the min stops the final page from reading past the list.
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, all.size()); i++) {
            Faction faction = all.get(i);
            // Clicking a faction's name runs /f info for it.
            Msg.ok(source, Msg.run(Component.literal(" " + faction.displayName()).withStyle(faction.chatColor()),
                            "/f info " + faction.id())
                    .append(Component.literal(" [" + faction.tag() + "] ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(faction.tier().display()).withStyle(faction.tier().color()))
                    .append(Component.literal(" " + faction.size() + " members, "
                            + store.claimCount(faction.id()) + " chunks").withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Prints a fixed set of fields. The description and relations appear only when present, and
     * the leader line appears only if the faction has one.
     */
    private static int info(CommandContext<CommandSourceStack> c, Faction faction) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        CisConfig cfg = CisConfig.get();

        Msg.ok(source, Msg.header(faction.displayName()));
        Msg.ok(source, Msg.field("Id", faction.id() + "  [" + faction.tag() + "]"));
        if (!faction.description().isEmpty()) {
            Msg.ok(source, Msg.field("About", faction.description()));
        }
        // The level is shown against the number of tiers, for example "(2/5)" for the second of
        // five tiers.
        Msg.ok(source, Msg.field("Tier", Component.literal(faction.tier().display()
                + " (" + faction.tier().level() + "/" + Tier.values().length + ")").withStyle(faction.tier().color())));
        Msg.ok(source, Msg.field("Members", faction.size() + " / " + faction.tier().maxMembers()));
        // The land cap depends on claimsPerMember from the configuration, so it can change as
        // membership changes.
        Msg.ok(source, Msg.field("Land", store.claimCount(faction.id()) + " / "
                + faction.maxClaims(cfg.claimsPerMember) + " chunks"));
        Msg.ok(source, Msg.field("Treasury", cfg.money(faction.treasury())));
        Msg.ok(source, Msg.field("War points", String.valueOf(faction.warPoints())));
        Msg.ok(source, Msg.field("Homes", faction.homeMap().size() + " / " + faction.tier().maxHomes()));
        Msg.ok(source, Msg.field("Jobs", String.valueOf(faction.jobMap().size())));
        Msg.ok(source, Msg.field("Founded", TimeUtil.date(faction.createdAt()) + " by " + faction.createdBy()));
        faction.leader().ifPresent(leader -> Msg.ok(source, Msg.field("Leader", leader.name())));

        // Every flag is listed, green when on and grey when off, so flags that are off stay
        // visible.
        MutableComponent flags = Component.empty();
        for (FactionFlag f : FactionFlag.values()) {
            boolean on = faction.flag(f);
            flags.append(Component.literal(f.id() + " ")
                    .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
        }
        Msg.ok(source, Msg.field("Flags", flags));

        // Built from relationMap first and printed only when that map is non-empty, so factions
        // with no relations get no Relations line.
        MutableComponent relations = Component.empty();
        faction.relationMap().forEach((id, relation) -> relations
                .append(Component.literal(id + "(" + relation.display() + ") ").withStyle(relation.color())));
        if (!faction.relationMap().isEmpty()) {
            Msg.ok(source, Msg.field("Relations", relations));
        }
        return 1;
    }

    /**
     * An empty roster gets a notice instead of a blank list.
     */
    private static int members(CommandContext<CommandSourceStack> c, Faction faction) throws CommandSyntaxException {
        CommandUtil.store();
        CommandSourceStack source = c.getSource();
        Msg.ok(source, Msg.header(faction.displayName() + " roster"));
        if (faction.size() == 0) {
            Msg.ok(source, Msg.info("Nobody has joined this faction yet."));
            return 1;
        }
        for (Member member : faction.members()) {
            // A member counts as online when the server's player list currently has them. Online
            // members get a green "*", offline ones a grey "-".
            boolean online = source.getServer().getPlayerList().getPlayer(member.uuid()) != null;
            // faction.job may return null when the member has no job or its id is unknown, and
            // then the job suffix is left off.
            Job job = faction.job(member.jobId());
            MutableComponent line = Component.literal(online ? " * " : " - ")
                    .withStyle(online ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal(member.name()).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" " + member.rank().display()).withStyle(member.rank().color()));
            if (job != null) {
                line.append(Component.literal(" - " + job.title()).withStyle(ChatFormatting.GRAY));
            }
            if (member.title() != null && !member.title().isEmpty()) {
                line.append(Component.literal(" \"" + member.title() + "\"").withStyle(ChatFormatting.DARK_GRAY));
            }
            // Join date, contribution and last payment sit in the hover text, keeping each roster
            // line short.
            Msg.ok(source, Msg.hoverText(line, "Joined " + TimeUtil.date(member.joinedAt())
                    + "\nContributed " + CisConfig.get().money(member.contributed())
                    + "\nLast paid " + TimeUtil.ago(member.lastPaidAt())));
        }
        return 1;
    }

    /**
     * Shows at most the first ten factions in the order factionsSorted returns them; the counter
     * supplies both the displayed place and the stop.
     */
    private static int top(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = c.getSource();
        List<Faction> all = store.factionsSorted();
        Msg.ok(source, Msg.header("Strongest factions"));
        int rank = 1;
        for (Faction faction : all) {
            if (rank > 10) {
                break;
            }
            Msg.ok(source, Component.literal(" " + rank + ". ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(faction.displayName()).withStyle(faction.chatColor()))
                    .append(Component.literal(" " + faction.tier().display() + ", "
                            + store.claimCount(faction.id()) + " chunks, "
                            + faction.warPoints() + " war points").withStyle(ChatFormatting.GRAY)));
            rank++;
        }
        return 1;
    }

    /**
     * PUBLIC is the only channel open to players without a faction; any other channel raises
     * NO_FACTION for them.
     */
    private static int chat(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        ChatChannel channel = ChatChannel.byId(StringArgumentType.getString(c, "channel"));
        if (channel == null) {
            Msg.fail(c.getSource(), Msg.bad("Unknown channel."));
            return 0;
        }
        if (channel != ChatChannel.PUBLIC && store.factionOf(player.getUUID()) == null) {
            throw CommandUtil.NO_FACTION.create();
        }
        // The channel is saved on the player's stored profile, not on the faction, so it stays in
        // place when the player changes faction.
        PlayerProfile profile = store.profile(player);
        profile.setChatChannel(channel);
        store.markDirty();
        Msg.ok(c.getSource(), Msg.good("Chat channel set to " + channel.display() + "."));
        return 1;
    }

    /* ---------- GUI ---------- */

    private static int menu(CommandContext<CommandSourceStack> c) {
        // A console or command block has no player, so it gets the text help instead of a GUI.
        ServerPlayer player = c.getSource().getPlayer();
        if (player == null) {
            return help(c);
        }
        // Players whose client reports the custom panel get it; everyone else gets the server-side
        // chest menu at its overview page.
        if (CisNetwork.hasPanel(player)) {
            CisNetwork.openPanel(player);
        } else {
            FactionMenu.open(player, GuiPage.OVERVIEW);
        }
        return 1;
    }

    /**
     * Prints static help lines that cover commands from other command classes too. Each line
     * suggests its command when clicked.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        Msg.ok(source, Msg.header("CIS Factions"));
        line(source, "/f", "open the faction interface");
        line(source, "/f list", "every faction on the server");
        line(source, "/f info [faction]", "details, tier, land and flags");
        line(source, "/f members [faction]", "the roster with ranks and jobs");
        line(source, "/f create <id> [name]", "operators create an empty faction");
        line(source, "/f join <faction> [players]", "operators add members, like /team join");
        line(source, "/f rank set <player> <rank>", "move somebody up or down the ladder");
        line(source, "/f claim | unclaim | auto | map", "territory");
        line(source, "/f home | sethome | homes", "faction warps");
        line(source, "/f bank | pay | upgrade", "treasury and tiers");
        line(source, "/f relation <kind> <faction>", "diplomacy");
        line(source, "/f war justify | declare | attack", "raids, wars and sieges");
        line(source, "/f rally call | /f capital set", "military logistics");
        line(source, "/jobsite create <job>", "turn a block into a workplace");
        line(source, "/f flag <flag> <true|false>", "territory rules");
        line(source, "/job", "create jobs and assign them to members");
        line(source, "/id", "issue and verify ID cards");
        line(source, "/passport", "issue passports, grant visas, run border control");
        return 1;
    }

    /**
     * The click suggestion is only the first word of the command plus a space: "/f claim | unclaim
     * | auto | map" suggests "/f ", and "/jobsite create <job>" suggests "/jobsite ".
     */
    private static void line(CommandSourceStack source, String command, String description) {
        Msg.ok(source, Msg.suggest(Component.literal(" " + command).withStyle(ChatFormatting.AQUA),
                command.split(" ")[0] + " ")
                .append(Component.literal(" - " + description).withStyle(ChatFormatting.DARK_GRAY)));
    }
}

/*
 * Registers the /job command tree with Brigadier and implements each subcommand as a static
 * handler. Most handlers get the caller's faction or the shared FactionStore through CommandUtil,
 * check a FactionPermission with Perms.can, and then change Job, Member or PlayerProfile objects.
 * Handlers that change persisted data then call store.markDirty(). Faction jobs live in each
 * Faction's job map and are held through Member.jobId, while government posts live in the store
 * and are held through PlayerProfile.governmentJobId, independent of faction membership. Soft
 * failures are reported with Msg.fail and return 0, while missing permissions and unknown faction
 * jobs throw CommandSyntaxException.
 */
package com.teldatix.command;

import com.teldatix.config.CisConfig;
import com.teldatix.job.JobTemplates;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.model.Job;
import com.teldatix.model.Member;
import com.teldatix.model.PlayerProfile;
import com.teldatix.model.Rank;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Perms;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /job handling. Faction jobs are created and managed by whoever holds
 * MANAGE_JOBS and assigned by whoever holds ASSIGN_JOBS; anyone in the
 * faction can browse them. Government posts under /job government are
 * managed by operators.
 */
public final class JobCommands {
    /**
     * Ids are lowercased before they are matched, so "Gate_Guard" becomes "gate_guard" and passes.
     * A one-letter id fails the length bound. StringArgumentType.word() also lets through
     * characters such as "." and "+", and this pattern rejects them.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]{2,24}");

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private JobCommands() {
    }

    /**
     * Builds a single "job" literal and registers it once. Faction subcommands carry no requires
     * clause, so every source can see them, and their permission checks run inside the handlers.
     * Every government subcommand except list is gated by Perms::isOp at the node, so Brigadier
     * hides those nodes from sources that fail the predicate.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare /job runs the same handler as /job list.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("job")
                .executes(JobCommands::list);

        root.then(Commands.literal("list").executes(JobCommands::list));
        root.then(Commands.literal("mine").executes(JobCommands::mine));
        // OWN_JOBS suggestions only help with typing; the handler still resolves the id through
        // requireJob and rejects unknown ones.
        root.then(Commands.literal("info")
                .then(Commands.argument("job", StringArgumentType.word())
                        .suggests(Suggestions.OWN_JOBS)
                        .executes(JobCommands::info)));
        root.then(Commands.literal("who")
                .then(Commands.argument("job", StringArgumentType.word())
                        .suggests(Suggestions.OWN_JOBS)
                        .executes(JobCommands::who)));

        // The title is a greedy string, so it can contain spaces but must stay the last argument.
        root.then(Commands.literal("create")
                .then(Commands.argument("job", StringArgumentType.word())
                        .then(Commands.argument("title", StringArgumentType.greedyString())
                                .executes(JobCommands::create))));
        root.then(Commands.literal("delete")
                .then(Commands.argument("job", StringArgumentType.word())
                        .suggests(Suggestions.OWN_JOBS)
                        .executes(JobCommands::delete)));
        // Each branch passes a field name to edit, and that name must match a case label in edit's
        // switch. Salary uses a long and slots an int, both with a minimum of zero, so negative
        // values are rejected during parsing, before any handler runs.
        root.then(Commands.literal("set")
                .then(Commands.argument("job", StringArgumentType.word())
                        .suggests(Suggestions.OWN_JOBS)
                        .then(Commands.literal("salary")
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(context -> edit(context, "salary"))))
                        .then(Commands.literal("title")
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(context -> edit(context, "title"))))
                        .then(Commands.literal("description")
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(context -> edit(context, "description"))))
                        .then(Commands.literal("department")
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(context -> edit(context, "department"))))
                        .then(Commands.literal("slots")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> edit(context, "slots"))))
                        .then(Commands.literal("minrank")
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests(Suggestions.RANKS)
                                        .executes(context -> edit(context, "minrank"))))
                        .then(Commands.literal("grant")
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests(Suggestions.PERMISSIONS)
                                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                                .executes(context -> edit(context, "grant")))))));

        // Both literals share the templates handler, and the boolean chooses the pack: false for
        // vanilla, true for the Create pack.
        root.then(Commands.literal("templates")
                .then(Commands.literal("vanilla")
                        .executes(context -> templates(context, false)))
                .then(Commands.literal("create")
                        .executes(context -> templates(context, true))));

        // The player argument is resolved to a GameProfile by CommandUtil.profile, and the job is
        // checked against the caller's own faction.
        root.then(Commands.literal("assign")
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests(Suggestions.OWN_JOBS)
                                .executes(JobCommands::assign))));
        // Unassign takes no job argument because a member holds at most one job id.
        root.then(Commands.literal("unassign")
                .then(Commands.argument("player", GameProfileArgument.gameProfile())
                        .executes(JobCommands::unassign)));

        // Government list stays open to everyone, while create, delete, salary, assign and
        // unassign each repeat the operator requirement on their own node.
        root.then(Commands.literal("government")
                .then(Commands.literal("list")
                        .executes(JobCommands::governmentList))
                .then(Commands.literal("create")
                        .requires(Perms::isOp)
                        .then(Commands.argument("job", StringArgumentType.word())
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                        .executes(JobCommands::governmentCreate))))
                .then(Commands.literal("delete")
                        .requires(Perms::isOp)
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests(Suggestions.GOVERNMENT_JOBS)
                                .executes(JobCommands::governmentDelete)))
                .then(Commands.literal("salary")
                        .requires(Perms::isOp)
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests(Suggestions.GOVERNMENT_JOBS)
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(JobCommands::governmentSalary))))
                .then(Commands.literal("assign")
                        .requires(Perms::isOp)
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .suggests(Suggestions.GOVERNMENT_JOBS)
                                        .executes(JobCommands::governmentAssign))))
                .then(Commands.literal("unassign")
                        .requires(Perms::isOp)
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(JobCommands::governmentUnassign))));

        // Nothing under /job is reachable until the root is registered here.
        dispatcher.register(root);
    }

    /**
     * Prints one hover line per job in the caller's faction. For example, a job with 2 holders and
     * maxHolders 3 shows "2 / 3 holder(s)", while maxHolders 0 drops the limit and shows "2
     * holder(s)".
     */
    private static int list(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(context);
        CommandSourceStack source = context.getSource();
        CisConfig config = CisConfig.get();
        Msg.ok(source, Msg.header(faction.displayName() + " jobs"));
        // An empty faction gets a hint with an example command. The loop then does nothing, and
        // the payday footer is still printed.
        if (faction.jobMap().isEmpty()) {
            Msg.ok(source, Msg.info("No jobs yet. Create one with /job create guard Gate Guard"));
        }
        for (Job job : faction.jobMap().values()) {
            int holders = faction.jobHolders(job.id());
            // The hover text is the description, or the department when the description is empty.
            Msg.ok(source, Msg.hoverText(
                    Component.literal(" " + job.title()).withStyle(ChatFormatting.AQUA)
                            .append(Component.literal(" (" + job.id() + ")").withStyle(ChatFormatting.DARK_GRAY))
                            .append(Component.literal("  " + config.money(job.salary()) + " per payday, " + holders
                                    + (job.maxHolders() > 0 ? " / " + job.maxHolders() : "") + " holder(s)")
                                    .withStyle(ChatFormatting.GRAY)),
                    job.description().isEmpty() ? job.department() : job.description()));
        }
        // The footer reads the payroll interval from the config loaded at the start of the method.
        Msg.ok(source, Component.literal(" Payday every " + config.payrollIntervalMinutes + " minutes")
                .withStyle(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Lists the store's government posts to any source, with no faction or player required. Holder
     * counts come from store.governmentJobHolders, and no slot limit is shown here.
     */
    private static int governmentList(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = context.getSource();
        Msg.ok(source, Msg.header("Government posts"));
        if (store.governmentJobs().isEmpty()) {
            Msg.ok(source, Msg.info("None. Operators create them with /job government create <id> <title>"));
        }
        // The config is fetched again on each iteration instead of once before the loop.
        for (Job job : store.governmentJobs().values()) {
            Msg.ok(source, Component.literal(" " + job.title()).withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(" (" + job.id() + ")").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal("  " + CisConfig.get().money(job.salary()) + " per payday, "
                            + store.governmentJobHolders(job.id()) + " holder(s)").withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Shows the caller's faction job and government post together. The profile is fetched before
     * the faction check because the wallet and the government post are shown even for a player
     * without a faction.
     */
    private static int mine(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        CommandSourceStack source = context.getSource();
        PlayerProfile profile = store.profile(player);
        Msg.ok(source, Msg.header("Your employment"));
        Faction faction = store.factionOf(player.getUUID());
        if (faction != null) {
            Member member = faction.member(player.getUUID());
            Msg.ok(source, Msg.field("Faction", Component.literal(faction.displayName()).withStyle(faction.chatColor())));
            Msg.ok(source, Msg.field("Rank", Component.literal(member.rank().display()).withStyle(member.rank().color())));
            // Looks up the member's job id in the faction. A null result prints "none" and skips
            // the salary and department fields.
            Job job = faction.job(member.jobId());
            Msg.ok(source, Msg.field("Job", job == null ? "none" : job.title()));
            if (job != null) {
                Msg.ok(source, Msg.field("Salary", CisConfig.get().money(job.salary())));
                Msg.ok(source, Msg.field("Department", job.department()));
            }
        } else {
            Msg.ok(source, Msg.field("Faction", "none"));
        }
        // The government post is resolved from the profile's own id, so it appears whether or not
        // the player belongs to a faction. The line is omitted when no post resolves.
        Job government = store.governmentJob(profile.governmentJobId());
        if (government != null) {
            Msg.ok(source, Msg.field("Government post", government.title() + " ("
                    + CisConfig.get().money(government.salary()) + ")"));
        }
        // The wallet is always the last field, whatever the earlier branches printed.
        Msg.ok(source, Msg.field("Wallet", CisConfig.get().money(profile.wallet())));
        return 1;
    }

    /**
     * Shows the details of one job in the caller's faction, which requireJob resolves from the
     * "job" argument.
     */
    private static int info(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(context);
        Job job = requireJob(context, faction);
        CommandSourceStack source = context.getSource();
        Msg.ok(source, Msg.header(job.title()));
        Msg.ok(source, Msg.field("Id", job.id()));
        Msg.ok(source, Msg.field("Department", job.department()));
        Msg.ok(source, Msg.field("Description", job.description().isEmpty() ? "-" : job.description()));
        Msg.ok(source, Msg.field("Salary", CisConfig.get().money(job.salary())));
        Msg.ok(source, Msg.field("Minimum rank", job.minimumRank().display()));
        // A maxHolders value of 0 means unlimited, matching the slot checks in list and assign.
        Msg.ok(source, Msg.field("Slots", job.maxHolders() == 0 ? "unlimited" : String.valueOf(job.maxHolders())));
        Msg.ok(source, Msg.field("Holders", String.valueOf(faction.jobHolders(job.id()))));
        if (!job.grants().isEmpty()) {
            // Permission ids are joined with trailing spaces, and trim removes the final space.
            // For example, two grants give "a b", not "a b ".
            StringBuilder grants = new StringBuilder();
            job.grants().forEach(permission -> grants.append(permission.id()).append(" "));
            Msg.ok(source, Msg.field("Extra rights", grants.toString().trim()));
        }
        return 1;
    }

    /**
     * Lists the faction members whose job id matches, in the order that faction.members() yields
     * them.
     */
    private static int who(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(context);
        Job job = requireJob(context, faction);
        CommandSourceStack source = context.getSource();
        Msg.ok(source, Msg.header(job.title() + " holders"));
        for (Member member : faction.members()) {
            // The comparison ignores case, so a member whose stored id differs from the job id
            // only in case is still listed.
            if (job.id().equalsIgnoreCase(member.jobId())) {
                Msg.ok(source, Component.literal(" " + member.name()).withStyle(ChatFormatting.WHITE)
                        .append(Component.literal(" " + member.rank().display())
                                .withStyle(member.rank().color())));
            }
        }
        return 1;
    }

    /**
     * Creates a faction job after the MANAGE_JOBS check. The id is lowercased and validated before
     * the duplicate check, so "Guard" and "guard" collide.
     */
    private static int create(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        CommandSourceStack source = context.getSource();
        // Permission is checked before any argument is validated, so a caller without the right
        // never learns whether the id was valid.
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        String id = StringArgumentType.getString(context, "job").toLowerCase(Locale.ROOT);
        if (!VALID_ID.matcher(id).matches()) {
            Msg.fail(source, Msg.bad("A job id is 2 to 24 characters of a-z, 0-9, underscore or dash."));
            return 0;
        }
        if (faction.job(id) != null) {
            Msg.fail(source, Msg.bad("That job already exists."));
            return 0;
        }
        // Records the faction id and the creator's profile name on the new job. The title comes
        // raw from the greedy argument.
        Job job = new Job(id, StringArgumentType.getString(context, "title"), faction.id(),
                player.getGameProfile().getName());
        faction.addJob(job);
        store.markDirty();
        // The reply points to the salary setter as the next step.
        Msg.ok(source, Msg.good("Created job " + job.title() + ". Set pay with /job set " + id + " salary <amount>"));
        return 1;
    }

    /**
     * Deletes a job and then clears the job id of every member who held it. Without the loop those
     * members would keep pointing at an id that no longer resolves.
     */
    private static int delete(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        Job job = requireJob(context, faction);
        faction.removeJob(job.id());
        for (Member member : faction.memberMap().values()) {
            // The id match ignores case, the same rule that who uses.
            if (job.id().equalsIgnoreCase(member.jobId())) {
                member.setJobId(null);
            }
        }
        store.markDirty();
        Msg.ok(context.getSource(), Msg.good("Deleted job " + job.title() + "."));
        return 1;
    }

    /**
     * Applies one field change chosen by the literal under /job set. The field value is always one
     * of the seven strings passed from register, because edit is private and only called from
     * those lambdas, so the empty default branch is not reached from the command tree.
     */
    private static int edit(CommandContext<CommandSourceStack> context, String field)
            throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        CommandSourceStack source = context.getSource();
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        // Requires MANAGE_JOBS and an existing job before anything is changed, so a failure leaves
        // the job untouched and the store not dirty.
        Job job = requireJob(context, faction);
        switch (field) {
            case "salary" -> job.setSalary(LongArgumentType.getLong(context, "amount"));
            case "title" -> job.setTitle(StringArgumentType.getString(context, "value"));
            case "description" -> job.setDescription(StringArgumentType.getString(context, "value"));
            case "department" -> job.setDepartment(StringArgumentType.getString(context, "value"));
            case "slots" -> job.setMaxHolders(IntegerArgumentType.getInteger(context, "amount"));
            case "minrank" -> {
                // An unknown rank id returns 0 before markDirty, so the job keeps its previous
                // minimum rank.
                Rank rank = Rank.byId(StringArgumentType.getString(context, "value"));
                if (rank == null) {
                    Msg.fail(source, Msg.bad("Unknown rank."));
                    return 0;
                }
                job.setMinimumRank(rank);
            }
            // Granting a permission needs both MANAGE_JOBS and the permission itself. Revoking
            // needs only MANAGE_JOBS.
            case "grant" -> {
                FactionPermission permission = FactionPermission.byId(StringArgumentType.getString(context, "value"));
                if (permission == null) {
                    Msg.fail(source, Msg.bad("Unknown permission."));
                    return 0;
                }
                if (BoolArgumentType.getBool(context, "allowed")) {
                    // A job hands on only what the manager holds, or its holder would outrank them.
                    if (!Perms.can(player, faction, permission)) {
                        throw CommandUtil.NO_PERMISSION.create();
                    }
                    job.grant(permission);
                } else {
                    job.revoke(permission);
                }
            }
            default -> {
            }
        }
        // Every successful branch reaches this point, so a single markDirty covers all the fields.
        store.markDirty();
        Msg.ok(source, Msg.good("Updated " + field + " for " + job.title() + "."));
        return 1;
    }

    /**
     * Installs a pack of predefined jobs into the caller's faction. The return value is the number
     * of jobs added, so installing five new jobs returns 5 and a fully installed pack returns 0.
     */
    private static int templates(CommandContext<CommandSourceStack> context, boolean createPack)
            throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        CommandSourceStack source = context.getSource();
        if (!Perms.can(player, faction, FactionPermission.MANAGE_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        // The Create pack is refused outright when JobTemplates reports that Create is not
        // installed, and the vanilla pack has no such check.
        if (createPack && !JobTemplates.createInstalled()) {
            Msg.fail(source, Msg.bad("Create is not installed on this server."));
            return 0;
        }
        String author = player.getGameProfile().getName();
        // The pack is built for this faction id and the caller's name. install reports how many
        // jobs were actually added, and from the warning text, jobs that already exist are not
        // counted.
        int added = JobTemplates.install(faction, createPack
                ? JobTemplates.createPack(faction.id(), author)
                : JobTemplates.vanilla(faction.id(), author));
        // The store is marked dirty even when nothing was added.
        store.markDirty();
        if (added == 0) {
            Msg.ok(source, Msg.warn("Nothing to install, those jobs already exist."));
            return 0;
        }
        Msg.ok(source, Msg.good("Installed " + added + " job(s). Build stations with /jobsite create <job>."));
        return added;
    }

    /**
     * Assigns a faction job, which needs ASSIGN_JOBS rather than MANAGE_JOBS. The target must be a
     * member of the caller's faction, the job must exist there, and both the rank floor and the
     * slot limit must hold.
     */
    private static int assign(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        CommandSourceStack source = context.getSource();
        if (!Perms.can(player, faction, FactionPermission.ASSIGN_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(context, "player");
        Member member = CommandUtil.memberOrThrow(faction, profile);
        Job job = requireJob(context, faction);
        // Ranks are compared by weight, and equal weight passes. For example, a member of weight 2
        // is refused a job whose minimum has weight 3.
        if (member.rank().weight() < job.minimumRank().weight()) {
            Msg.fail(source, Msg.bad(job.title() + " needs rank " + job.minimumRank().display()
                    + " or higher."));
            return 0;
        }
        // A member who already holds this job does not count against a full job
        if (job.maxHolders() > 0 && faction.jobHolders(job.id()) >= job.maxHolders()
                && !job.id().equalsIgnoreCase(member.jobId())) {
            Msg.fail(source, Msg.bad("All " + job.maxHolders() + " slots for that job are taken."));
            return 0;
        }
        // Members hold a single job id, so this replaces any earlier job.
        member.setJobId(job.id());
        store.markDirty();
        // The whole faction is told of the appointment, and the caller then gets a separate
        // confirmation.
        store.messageFaction(faction, Msg.good(member.name() + " was appointed " + job.title() + "."));
        Msg.ok(source, Msg.good(member.name() + " now works as " + job.title() + "."));
        return 1;
    }

    /**
     * Clears a member's job under ASSIGN_JOBS. The id is cleared and the confirmation sent even
     * when the member had no job.
     */
    private static int unassign(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(context);
        Faction faction = CommandUtil.ownFaction(context);
        if (!Perms.can(player, faction, FactionPermission.ASSIGN_JOBS)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        GameProfile profile = CommandUtil.profile(context, "player");
        Member member = CommandUtil.memberOrThrow(faction, profile);
        member.setJobId(null);
        store.markDirty();
        Msg.ok(context.getSource(), Msg.info(member.name() + " no longer holds a job."));
        return 1;
    }

    /**
     * Creates a government post. This branch needs no player, because the author is the source's
     * text name, so the console can also create posts.
     */
    private static int governmentCreate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        CommandSourceStack source = context.getSource();
        // The id gets the same lowercase-and-pattern rule as faction jobs.
        String id = StringArgumentType.getString(context, "job").toLowerCase(Locale.ROOT);
        if (!VALID_ID.matcher(id).matches()) {
            Msg.fail(source, Msg.bad("A job id is 2 to 24 characters of a-z, 0-9, underscore or dash."));
            return 0;
        }
        if (store.governmentJob(id) != null) {
            Msg.fail(source, Msg.bad("That government post already exists."));
            return 0;
        }
        // A null faction id is passed because the post belongs to the store rather than to any
        // faction.
        Job job = new Job(id, StringArgumentType.getString(context, "title"), null, source.getTextName());
        store.addGovernmentJob(job);
        Msg.ok(source, Msg.good("Created government post " + job.title() + "."));
        return 1;
    }

    /**
     * Removes a post by the raw argument. removeGovernmentJob returns the removed job, or null
     * when no post has that id.
     */
    private static int governmentDelete(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        String id = StringArgumentType.getString(context, "job");
        Job removed = store.removeGovernmentJob(id);
        if (removed == null) {
            Msg.fail(context.getSource(), Msg.bad("No government post called " + id + "."));
            return 0;
        }
        Msg.ok(context.getSource(), Msg.good("Deleted government post " + removed.title() + "."));
        return 1;
    }

    /**
     * Sets a post's salary. The argument's minimum of zero already excludes negative pay.
     */
    private static int governmentSalary(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        Job job = store.governmentJob(StringArgumentType.getString(context, "job"));
        if (job == null) {
            Msg.fail(context.getSource(), Msg.bad("No such government post."));
            return 0;
        }
        job.setSalary(LongArgumentType.getLong(context, "amount"));
        store.markDirty();
        Msg.ok(context.getSource(), Msg.good(job.title() + " now pays "
                + CisConfig.get().money(job.salary()) + "."));
        return 1;
    }

    /**
     * Appoints a player to a government post by writing the post id to the player's profile, which
     * store.profile creates or finds by UUID and name. No faction membership is required.
     */
    private static int governmentAssign(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        GameProfile profile = CommandUtil.profile(context, "player");
        Job job = store.governmentJob(StringArgumentType.getString(context, "job"));
        if (job == null) {
            Msg.fail(context.getSource(), Msg.bad("No such government post."));
            return 0;
        }
        // A player who already holds this post does not count against a full post, as in assign.
        if (job.maxHolders() > 0 && store.governmentJobHolders(job.id()) >= job.maxHolders()
                && !job.id().equalsIgnoreCase(store.profile(profile.getId(), profile.getName()).governmentJobId())) {
            Msg.fail(context.getSource(), Msg.bad("That post is fully staffed."));
            return 0;
        }
        // A profile holds one government post id, so this replaces any earlier post.
        store.profile(profile.getId(), profile.getName()).setGovernmentJobId(job.id());
        store.markDirty();
        Msg.ok(context.getSource(), Msg.good(profile.getName() + " appointed " + job.title() + "."));
        // Only an online player is told directly. An offline player sees the post later through
        // /job mine.
        ServerPlayer online = context.getSource().getServer().getPlayerList().getPlayer(profile.getId());
        if (online != null) {
            Msg.tell(online, Msg.good("You were appointed " + job.title() + " by the government."));
        }
        return 1;
    }

    /**
     * Clears the player's government post id unconditionally and reports it, even if the player
     * held no post.
     */
    private static int governmentUnassign(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        GameProfile profile = CommandUtil.profile(context, "player");
        store.profile(profile.getId(), profile.getName()).setGovernmentJobId(null);
        store.markDirty();
        Msg.ok(context.getSource(), Msg.info(profile.getName() + " no longer holds a government post."));
        return 1;
    }

    /**
     * Resolves the "job" argument in the given faction; info, who, delete, edit and assign all use
     * it. An unknown id throws a command exception whose message names the id and the faction, so
     * Brigadier reports it to the sender and the handler stops there.
     */
    private static Job requireJob(CommandContext<CommandSourceStack> context, Faction faction)
            throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "job");
        Job job = faction.job(id);
        if (job == null) {
            throw new SimpleCommandExceptionType(
                    Component.literal("No job called " + id + " in " + faction.displayName())).create();
        }
        return job;
    }
}

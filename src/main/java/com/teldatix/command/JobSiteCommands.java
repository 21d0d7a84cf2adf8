/*
 * Registers the /jobsite command tree and turns its subcommands into job station actions on
 * whatever block the player is looking at. Each handler that needs a block casts a ray of REACH
 * blocks from the player through targetBlock. Create, remove and open then look up or change the
 * station through JobSites and the FactionStore. Create and remove turn the returned Outcome into
 * a chat message and a 1 or 0 result through report, open shows the station page of FactionMenu,
 * and list prints every station the caller's faction owns.
 */
package com.teldatix.command;

import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.teldatix.config.CisConfig;
import com.teldatix.gui.FactionMenu;
import com.teldatix.gui.GuiPage;
import com.teldatix.job.JobSite;
import com.teldatix.job.JobSites;
import com.teldatix.model.Faction;
import com.teldatix.model.Job;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Outcome;
import com.teldatix.util.Worlds;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * {@code /jobsite}: creation, removal, opening and listing of job stations
 * by pointing at a block.
 */
public final class JobSiteCommands {

    /**
     * Ray length in blocks used by targetBlock, so stations can be created, removed or opened from
     * up to eight blocks away.
     */
    private static final double REACH = 8.0;

    private JobSiteCommands() {}

    /**
     * The bare root and the open literal both run the same handler, so /jobsite and /jobsite open
     * behave identically. Create takes a single word job id, with suggestions drawn from the
     * caller's own jobs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = literal("jobsite")
            .executes(JobSiteCommands::open);

        root.then(literal("create")
            .then(argument("job", word()).suggests(Suggestions.OWN_JOBS)
                .executes(JobSiteCommands::create)));

        root.then(literal("remove")
            .executes(JobSiteCommands::remove));

        root.then(literal("open")
            .executes(JobSiteCommands::open));

        root.then(literal("list")
            .executes(JobSiteCommands::list));

        dispatcher.register(root);
    }

    /** The block under the crosshair within {@link #REACH}, or null. */
    private static BlockPos targetBlock(ServerPlayer player) {
        // The false flag leaves fluids out of the ray, so looking through water still reaches the
        // block behind it. The zero is the partial tick.
        HitResult hit = player.pick(REACH, 0.0f, false);
        // Both checks are needed because a miss still comes back as a BlockHitResult of type MISS.
        // That result holds the position at the end of the ray, which the instanceof test alone
        // would accept.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            return block.getBlockPos();
        }
        return null;
    }

    /**
     * The player and their own faction are resolved before the target block, so a caller with no
     * faction is stopped before any ray is cast. The job id is looked up only among the caller's
     * faction's jobs, so another faction's id gets the same "no job" reply as an unknown one.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();

        BlockPos pos = targetBlock(sp);
        if (pos == null) {
            Msg.fail(src, Msg.bad("Look at the block you want to turn into a station."));
            return 0;
        }
        Job job = faction.job(StringArgumentType.getString(ctx, "job"));
        if (job == null) {
            Msg.fail(src, Msg.bad("Your faction has no job with that id. Try /job list"));
            return 0;
        }

        return report(src, JobSites.register(sp, job, pos));
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);
        CommandSourceStack src = ctx.getSource();

        BlockPos pos = targetBlock(sp);
        // The null check on pos keeps JobSites.at from being called with no block. Looking at
        // nothing and looking at an unregistered block therefore give the same reply.
        JobSite site = pos == null ? null : JobSites.at(store, sp.level(), pos);
        if (site == null) {
            Msg.fail(src, Msg.bad("Look at a registered job station."));
            return 0;
        }
        return report(src, JobSites.remove(sp, site));
    }

    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer sp = CommandUtil.player(ctx);

        BlockPos pos = targetBlock(sp);
        JobSite site = pos == null ? null : JobSites.at(store, sp.level(), pos);
        if (site == null) {
            Msg.fail(ctx.getSource(), Msg.bad("Look at a registered job station, or right click it."));
            return 0;
        }
        // The site's key is what ties the opened menu page to this particular station.
        FactionMenu.open(sp, GuiPage.JOB_STATION, site.key());
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();

        Msg.ok(src, Msg.header(faction.displayName() + " job stations"));
        // Stations are read from the store by faction id, so the list covers all of the faction's
        // stations, whatever dimension they are in.
        List<JobSite> sites = store.jobSitesOf(faction.id());
        if (sites.isEmpty()) {
            Msg.ok(src, Msg.info("None yet. Look at a block and run /jobsite create <job>"));
            // An empty list still counts as success (1), because the header has already been sent.
            return 1;
        }
        for (JobSite site : sites) {
            // A station can outlive its job. When the faction no longer has that job, the raw job
            // id stands in for its title.
            Job job = faction.job(site.jobId());
            BlockPos p = site.pos();
            Msg.ok(src, Component.literal(" " + (job == null ? site.jobId() : job.title()))
                .withStyle(ChatFormatting.AQUA)
                .append(Component.literal(
                    "  level " + site.level()
                        + "  " + p.getX() + ", " + p.getY() + ", " + p.getZ()
                        + " in " + shortDimension(site.dimension())
                        + "  " + site.workers().size() + " working"
                        + "  paid " + CisConfig.get().money(site.totalPaid()))
                    .withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * The namespace is dropped before the first colon, so "minecraft:the_nether" becomes
     * "the_nether". An id with no colon is returned unchanged.
     */
    private static String shortDimension(String dimension) {
        int colon = dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    /**
     * Maps an Outcome onto the Brigadier result. Success sends the message in the good style and
     * returns 1, failure sends it in the bad style and returns 0.
     */
    private static int report(CommandSourceStack src, Outcome out) {
        if (out.ok()) {
            Msg.ok(src, Msg.good(out.message()));
            return 1;
        }
        Msg.fail(src, Msg.bad(out.message()));
        return 0;
    }

    /** What is under the crosshair. */
    public static String describe(ServerPlayer player) {
        // The block id and coordinates come from the same ray as the commands, so this text shows
        // what create or remove would act on.
        BlockPos pos = targetBlock(player);
        if (pos == null) return "nothing";
        return JobSites.blockIdOf(player.level(), pos) + " at "
            + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
            + " in " + Worlds.dimensionId(player.level());
    }
}

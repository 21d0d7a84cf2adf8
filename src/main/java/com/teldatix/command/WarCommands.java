/*
 * Registers the war, rally and capital subcommands under a given root literal and routes each one
 * to a handler that resolves the caller and factions through CommandUtil. The justify, declare,
 * attack, white peace, surrender and rally call handlers delegate to WarManager. report turns the
 * Outcome it returns into a green or red message and the Brigadier result 1 or 0. The rally
 * display and capital handlers read or change the Faction directly, and capital changes mark the
 * FactionStore dirty after mutating. The status view combines faction fields, the stored wars and
 * WarManager's sieges into one chat report.
 */
package com.teldatix.command;

import com.teldatix.model.Claim;
import com.teldatix.model.Faction;
import com.teldatix.model.FactionPermission;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Outcome;
import com.teldatix.util.Perms;
import com.teldatix.util.TimeUtil;
import com.teldatix.util.Worlds;
import com.teldatix.war.Siege;
import com.teldatix.war.War;
import com.teldatix.war.WarManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** The war, rally point and capital commands. */
public final class WarCommands {

    private WarCommands() {
    }

    /**
     * Adds three sibling branches to the root that is passed in; a bare "war" runs the same status
     * handler as "war status".
     */
    public static void append(LiteralArgumentBuilder<CommandSourceStack> root) {
        // justify has two forms: without a reason it passes a fixed text, and with one the greedy
        // string takes the rest of the line, spaces included. attack runs either with no
        // coordinates or with both; "attack" followed by only chunkX has no executable node and is
        // rejected as incomplete.
        root.then(Commands.literal("war")
                .executes(WarCommands::status)
                .then(Commands.literal("status").executes(WarCommands::status))
                .then(Commands.literal("justify")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .suggests(Suggestions.FACTIONS)
                                .executes(ctx -> justify(ctx, "No reason given"))
                                .then(Commands.argument("reason", StringArgumentType.greedyString())
                                        .executes(ctx -> justify(ctx,
                                                StringArgumentType.getString(ctx, "reason"))))))
                .then(Commands.literal("declare")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .suggests(Suggestions.FACTIONS)
                                .executes(WarCommands::declare)))
                .then(Commands.literal("attack")
                        .executes(ctx -> attack(ctx, null, null))
                        .then(Commands.argument("chunkX", IntegerArgumentType.integer())
                                .then(Commands.argument("chunkZ", IntegerArgumentType.integer())
                                        .executes(ctx -> attack(ctx,
                                                IntegerArgumentType.getInteger(ctx, "chunkX"),
                                                IntegerArgumentType.getInteger(ctx, "chunkZ"))))))
                .then(Commands.literal("whitepeace")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .suggests(Suggestions.FACTIONS)
                                .executes(WarCommands::whitePeace)))
                .then(Commands.literal("surrender")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .suggests(Suggestions.FACTIONS)
                                .executes(WarCommands::surrender)))
        );
        // A bare "rally" shows the current point, while "rally call" hands off to WarManager.
        root.then(Commands.literal("rally")
                .executes(WarCommands::rallyShow)
                .then(Commands.literal("call").executes(WarCommands::rallyCall)));
        // capital has no bare form; set and clear share one handler switched by the boolean.
        root.then(Commands.literal("capital")
                .then(Commands.literal("set").executes(ctx -> capital(ctx, true)))
                .then(Commands.literal("clear").executes(ctx -> capital(ctx, false))));
    }

    private static int justify(CommandContext<CommandSourceStack> ctx, String reason)
            throws CommandSyntaxException {
        // The player, own faction and named target are resolved in this order before WarManager
        // sees them; each of these calls is declared to throw CommandSyntaxException, which ends
        // the command before WarManager is reached.
        ServerPlayer player = CommandUtil.player(ctx);
        Faction own = CommandUtil.ownFaction(ctx);
        Faction other = CommandUtil.faction(ctx, "faction");
        return report(ctx, WarManager.justify(player, own, other, reason));
    }

    private static int declare(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        Faction own = CommandUtil.ownFaction(ctx);
        Faction other = CommandUtil.faction(ctx, "faction");
        return report(ctx, WarManager.declare(player, own, other));
    }

    private static int attack(CommandContext<CommandSourceStack> ctx, Integer x, Integer z)
            throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        ChunkPos here = player.chunkPosition();
        // A null coordinate means it was omitted, so the player's current chunk is used. Standing
        // in chunk (3, -2), a plain "war attack" targets 3, -2, while "war attack 10 4" targets
        // 10, 4 wherever the player is; the dimension is always the player's own.
        int chunkX = x == null ? here.x : x;
        int chunkZ = z == null ? here.z : z;
        return report(ctx, WarManager.launchAttack(player, Worlds.dimensionId(player.level()),
                chunkX, chunkZ));
    }

    private static int whitePeace(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        Faction own = CommandUtil.ownFaction(ctx);
        Faction other = CommandUtil.faction(ctx, "faction");
        return report(ctx, WarManager.offerWhitePeace(player, own, other));
    }

    private static int surrender(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = CommandUtil.player(ctx);
        Faction own = CommandUtil.ownFaction(ctx);
        Faction other = CommandUtil.faction(ctx, "faction");
        return report(ctx, WarManager.surrender(player, own, other));
    }

    private static int rallyCall(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only the player is passed; WarManager works out the faction and location from it.
        return report(ctx, WarManager.callRally(CommandUtil.player(ctx)));
    }

    private static int rallyShow(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Faction faction = CommandUtil.ownFaction(ctx);
        // Without a rally this reports failure and returns 0 before the description or call time
        // is read.
        if (!faction.hasRally()) {
            Msg.fail(ctx.getSource(), Msg.warn("No rally point has been called."));
            return 0;
        }
        // The stored call time is rendered through TimeUtil.ago next to the rally description.
        Msg.ok(ctx.getSource(), Msg.info("Rally point: " + faction.rallyDescription()
                + ", called " + TimeUtil.ago(faction.rallyCalledAt())));
        return 1;
    }

    private static int capital(CommandContext<CommandSourceStack> ctx, boolean set)
            throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(ctx);
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();
        // The permission check comes before the set/clear branch, so clearing the capital needs
        // EDIT_PROFILE just as setting it does.
        if (!Perms.can(player, faction,
                FactionPermission.EDIT_PROFILE)) {
            throw CommandUtil.NO_PERMISSION.create();
        }
        if (!set) {
            // Clearing skips the claim check, and once permission passes this path always returns
            // 1; markDirty flags the changed faction for the store.
            faction.clearCapital();
            store.markDirty();
            Msg.ok(src, Msg.info("Capital cleared."));
            return 1;
        }
        ChunkPos chunk = player.chunkPosition();
        String dim = Worlds.dimensionId(player.level());
        // The capital is always the chunk the player stands in, in the player's dimension, and a
        // claim must exist there.
        Claim claim = store.claimAt(dim, chunk.x, chunk.z);
        // Ownership is compared case-insensitively, so a claim recorded for "Norland" is accepted
        // for the faction id "norland".
        if (claim == null || !faction.id().equalsIgnoreCase(claim.factionId())) {
            Msg.fail(src, Msg.bad("The capital has to sit on land your faction owns."));
            return 0;
        }
        faction.setCapital(dim, chunk.x, chunk.z);
        store.markDirty();
        // The announcement goes to the whole faction rather than only the caller, and is sent
        // after the store is marked dirty.
        store.messageFaction(faction, Msg.good("The capital is now at " + chunk.x + ", "
                + chunk.z + ". Defend it: losing it loses the war."));
        return 1;
    }

    /** Shows the faction's war status, its wars and its running sieges. */
    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        Faction faction = CommandUtil.ownFaction(ctx);
        CommandSourceStack src = ctx.getSource();

        Msg.ok(src, Msg.header("War status"));
        Msg.ok(src, Msg.field("Capital", faction.capitalDescription()));
        Msg.ok(src, Msg.field("War points",
                String.valueOf(faction.warPoints())));
        // The sieges this faction leads are shown against the tier's military capacity, e.g. 2
        // running on a tier with capacity 3 shows "2 / 3".
        Msg.ok(src, Msg.field("Attacks running", WarManager.attacksOf(faction.id())
                + " / " + faction.tier().militaryCapacity()));

        // An empty list prints a placeholder line, but the siege loop below still runs.
        List<War> wars = store.warsOf(faction.id());
        if (wars.isEmpty()) {
            Msg.ok(src, Msg.info("No wars or open cases."));
        }
        for (War war : wars) {
            // The opponent id may not resolve to a stored faction; the raw id is then shown in
            // gray in place of the display name in the faction's chat color.
            Faction other = store.faction(war.opponentOf(faction.id()));
            Msg.ok(src, Component.literal(" " + war.kind().display() + " ")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                    .append(Component.literal(other == null ? war.opponentOf(faction.id())
                                    : other.displayName())
                            .withStyle(other == null ? ChatFormatting.GRAY : other.chatColor()))
                    .append(Component.literal("  " + war.state().display()
                            + "  score " + war.attackerScore() + "-" + war.defenderScore()
                            + "  chunks taken " + war.chunksCaptured())
                            .withStyle(ChatFormatting.GRAY)));
            // Printed only while an offer is pending, naming the offering side as stored on the
            // war.
            if (war.whitePeaceOfferedBy() != null) {
                Msg.ok(src, Msg.info("   White peace offered by "
                        + war.whitePeaceOfferedBy()));
            }
        }
        for (Siege siege : WarManager.siegesOf(faction.id())) {
            // One line per siege that WarManager lists for this faction: gold when contested, red
            // otherwise, e.g. "[bar] 40% at 12, -7".
            Msg.ok(src, Component.literal("  [" + siege.progressBar() + "] " + siege.percent()
                    + "% at " + siege.chunkX() + ", " + siege.chunkZ())
                    .withStyle(siege.contested() ? ChatFormatting.GOLD : ChatFormatting.RED));
        }
        return 1;
    }

    /**
     * Shared by the WarManager-backed handlers: an ok Outcome is sent as a good message and
     * returns 1, anything else as a bad message through Msg.fail and returns 0, and Brigadier uses
     * that number as the command's result.
     */
    private static int report(CommandContext<CommandSourceStack> ctx, Outcome outcome) {
        if (outcome.ok()) {
            Msg.ok(ctx.getSource(), Msg.good(outcome.message()));
            return 1;
        }
        Msg.fail(ctx.getSource(), Msg.bad(outcome.message()));
        return 0;
    }
}

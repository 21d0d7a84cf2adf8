package com.teldatix.command;

import com.teldatix.config.CisConfig;
import com.teldatix.model.ChatChannel;
import com.teldatix.model.Faction;
import com.teldatix.protect.ProtectionEvents;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * {@code /fc <message>} and {@code /ac <message>}: one line to the faction or ally channel, while
 * the player's chosen channel stays as it is.
 */
public final class ChatCommands {

    private ChatCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(literal("fc").then(argument("message", StringArgumentType.greedyString())
                .executes(c -> send(c, ChatChannel.FACTION))));
        d.register(literal("ac").then(argument("message", StringArgumentType.greedyString())
                .executes(c -> send(c, ChatChannel.ALLY))));
    }

    private static int send(CommandContext<CommandSourceStack> c, ChatChannel channel) throws CommandSyntaxException {
        FactionStore store = CommandUtil.store();
        ServerPlayer player = CommandUtil.player(c);
        if (!CisConfig.get().factionChatEnabled) {
            Msg.fail(c.getSource(), Msg.bad("Faction chat is turned off on this server."));
            return 0;
        }
        Faction faction = CommandUtil.ownFaction(c);
        // The sender is a member, so the faction message reaches them too; no extra feedback.
        ProtectionEvents.sendToChannel(store, player, faction, channel, StringArgumentType.getString(c, "message"));
        return 1;
    }
}

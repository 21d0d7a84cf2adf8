package com.teldatix.command;

import com.teldatix.model.Faction;
import com.teldatix.model.Member;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lookups every command needs. Each one either answers or throws a CommandSyntaxException whose
 * message the player sees as the command's failure.
 */
public final class CommandUtil {

    public static final SimpleCommandExceptionType NO_PERMISSION =
            new SimpleCommandExceptionType(Msg.bad("You do not have permission to do that."));
    public static final SimpleCommandExceptionType NO_FACTION =
            new SimpleCommandExceptionType(Msg.bad("You are not in a faction."));

    private CommandUtil() {
    }

    public static FactionStore store() throws CommandSyntaxException {
        FactionStore store = FactionStore.get();
        if (store == null) throw fail("Faction data is not loaded.");
        return store;
    }

    /** The console and command blocks have no player, and are refused. */
    public static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) throw fail("Only players can do that.");
        return player;
    }

    /** The faction named by the argument: its id, display name or tag. */
    public static Faction faction(CommandContext<CommandSourceStack> ctx, String argName)
            throws CommandSyntaxException {
        String query = StringArgumentType.getString(ctx, argName);
        Faction faction = store().findFaction(query);
        if (faction == null) throw fail("No faction called " + query + ".");
        return faction;
    }

    /** The faction the player running the command belongs to. */
    public static Faction ownFaction(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Faction faction = store().factionOf(player(ctx).getUUID());
        if (faction == null) throw NO_FACTION.create();
        return faction;
    }

    /** The one player the argument names. A selector matching several is refused. */
    public static GameProfile profile(CommandContext<CommandSourceStack> ctx, String argName)
            throws CommandSyntaxException {
        Collection<GameProfile> profiles = profiles(ctx, argName);
        if (profiles.size() != 1) throw fail("Name exactly one player.");
        return profiles.iterator().next();
    }

    public static Collection<GameProfile> profiles(CommandContext<CommandSourceStack> ctx, String argName)
            throws CommandSyntaxException {
        return GameProfileArgument.getGameProfiles(ctx, argName);
    }

    public static Member memberOrThrow(Faction faction, GameProfile profile) throws CommandSyntaxException {
        Member member = faction.member(profile.getId());
        if (member == null) throw fail(profile.getName() + " is not in " + faction.displayName() + ".");
        return member;
    }

    private static CommandSyntaxException fail(String message) {
        return new SimpleCommandExceptionType(Msg.bad(message)).create();
    }
}

// Stand-in for the host's net.minecraft.commands.arguments.GameProfileArgument: only what the mod calls, enough to compile and run it.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Players by name: anyone online or anyone the server has seen. {@code @s} is the source's
 * own player and {@code @a} everyone online. Names are resolved when the command runs.
 */
public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {

    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(Component.literal("Unknown player"));
    private static final SimpleCommandExceptionType NONE =
            new SimpleCommandExceptionType(Component.literal("No player was found"));

    /** The players a parsed argument stands for, looked up for a source. */
    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }

    private GameProfileArgument() {
    }

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readWord();
        if (name.isEmpty()) {
            throw reader.error("Expected a player name");
        }
        return source -> {
            List<GameProfile> found = new ArrayList<>();
            // Only @s and @a are read here; the host's argument parses full entity selectors with
            // filters.
            if (name.equals("@s") || name.equals("@a")) {
                for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                    if (name.equals("@a") || player == source.getPlayer()) {
                        found.add(player.getGameProfile());
                    }
                }
                if (found.isEmpty()) {
                    throw NONE.create();
                }
                return found;
            }
            // An online player is tried before the profile cache; the host's argument asks the
            // profile cache alone.
            ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
            found.add(online != null ? online.getGameProfile()
                    : source.getServer().getProfileCache().get(name).orElseThrow(UNKNOWN::create));
            return found;
        };
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        if (context.getSource() instanceof CommandSourceStack source) {
            // Only online names are offered; the host's list also offers selectors.
            source.getServer().getPlayerList().getPlayers().forEach(p -> names.add(p.getGameProfile().getName()));
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }
}

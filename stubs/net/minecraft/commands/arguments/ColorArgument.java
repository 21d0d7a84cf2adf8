// Stand-in for the host's net.minecraft.commands.arguments.ColorArgument: only what the mod calls, enough to compile and run it.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;

/** A chat colour by name, such as red or light_purple. */
public class ColorArgument implements ArgumentType<ChatFormatting> {

    private ColorArgument() {
    }

    public static ColorArgument color() {
        return new ColorArgument();
    }

    public static ChatFormatting getColor(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ChatFormatting.class);
    }

    @Override
    public ChatFormatting parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        ChatFormatting color = ChatFormatting.getByName(name);
        // Only true colours pass, so reset is refused; the host's argument takes any non-format
        // value, reset included.
        if (color == null || !color.isColor()) {
            reader.setCursor(start);
            throw reader.error("Unknown color '" + name + "'");
        }
        return color;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        for (ChatFormatting format : ChatFormatting.values()) {
            if (format.isColor()) {
                names.add(format.getName());
            }
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }
}

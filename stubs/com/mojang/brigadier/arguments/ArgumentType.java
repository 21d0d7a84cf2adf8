// Stand-in for the host's com.mojang.brigadier.arguments.ArgumentType: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** Reads one kind of value from the line. */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;

    /** Completions when the argument has no provider of its own. */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}

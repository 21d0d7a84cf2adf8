// Stand-in for the host's com.mojang.brigadier.tree.LiteralCommandNode: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** A fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.readWord().equals(getName())) {
            return getName();
        }
        reader.setCursor(start);
        throw reader.error("Expected '" + getName() + "'");
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // The name is compared exactly as written, unlike Brigadier, which lowercases the literal
        // too, so a literal containing capitals is never suggested here.
        if (getName().startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(getName());
        }
        return builder.buildFuture();
    }
}

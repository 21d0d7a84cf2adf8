// Stand-in for the host's com.mojang.brigadier.arguments.StringArgumentType: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Text: one plain word, a word or quoted phrase, or the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {

    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.QUOTABLE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (kind == Kind.GREEDY) {
            text = reader.getRemaining();
            reader.setCursor(start + text.length());
        } else {
            text = kind == Kind.QUOTABLE ? reader.readString() : reader.readUnquotedString();
        }
        if (reader.getCursor() == start) {
            throw reader.error("Expected " + (kind == Kind.GREEDY ? "text" : "a word"));
        }
        return text;
    }
}

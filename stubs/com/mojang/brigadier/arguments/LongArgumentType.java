// Stand-in for the host's com.mojang.brigadier.arguments.LongArgumentType: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A long whole number within bounds. */
public class LongArgumentType implements ArgumentType<Long> {

    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg(long min) {
        return longArg(min, Long.MAX_VALUE);
    }

    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min || value > max) {
            reader.setCursor(start);
            // Brigadier's message reads "Long must not be less than" or "more than" the bound
            // instead of "at least" or "at most".
            throw reader.error("Long must be " + (value < min ? "at least " + min : "at most " + max)
                    + ", found " + value);
        }
        return value;
    }
}

// Stand-in for the host's com.mojang.brigadier.Command: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a node runs when the line ends on it; the result counts successes. */
@FunctionalInterface
public interface Command<S> {

    int run(CommandContext<S> context) throws CommandSyntaxException;
}

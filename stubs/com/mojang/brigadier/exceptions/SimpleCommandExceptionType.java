// Stand-in for the host's com.mojang.brigadier.exceptions.SimpleCommandExceptionType: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

/** A fixed message that makes a fresh exception on each use. */
public class SimpleCommandExceptionType {

    private final Component message;

    public SimpleCommandExceptionType(Component message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }
}

// Stand-in for the host's com.mojang.brigadier.exceptions.CommandSyntaxException: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

/** A command that cannot run: a bad line, or a refusal thrown by the command itself. */
public class CommandSyntaxException extends Exception {

    private static final int CONTEXT = 24;

    private final Component message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Component message) {
        this(message, null, -1);
    }

    /** With the line and the position of the fault, which the message then points at. */
    public CommandSyntaxException(Component message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Component getRawMessage() {
        return message;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null) {
            return message.getString();
        }
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - CONTEXT), at);
        return message.getString() + ": " + (at > CONTEXT ? "..." : "") + before + "<--[HERE]";
    }
}

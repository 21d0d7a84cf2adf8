// Stand-in for the host's com.mojang.brigadier.context.CommandContext: only what the mod calls, enough to compile and run it.
package com.mojang.brigadier.context;

import java.util.Map;

/** A parsed line: its source and the values of its arguments by name. */
public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of type " + type.getSimpleName()
                    + " on this command");
        }
        return type.cast(value);
    }
}

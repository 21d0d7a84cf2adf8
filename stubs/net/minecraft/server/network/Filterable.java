// Stand-in for the host's net.minecraft.server.network.Filterable: only what the mod calls, enough to compile and run it.
package net.minecraft.server.network;

import java.util.Optional;

/** Text as written, with the chat-filtered version when it differs. */
public record Filterable<T>(T raw, Optional<T> filtered) {

    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}

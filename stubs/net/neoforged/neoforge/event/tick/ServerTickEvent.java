// Stand-in for the host's net.neoforged.neoforge.event.tick.ServerTickEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;

/** A server tick; only the end-of-tick phase is used. Abstract, as the bus requires of parents. */
public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Posted after the server has run the tick. */
    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}

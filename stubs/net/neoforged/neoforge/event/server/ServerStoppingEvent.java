// Stand-in for the host's net.neoforged.neoforge.event.server.ServerStoppingEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the game bus as the server is stopping. */
public class ServerStoppingEvent extends net.neoforged.bus.api.Event {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

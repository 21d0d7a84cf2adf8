// Stand-in for the host's net.neoforged.neoforge.event.ServerChatEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;

/** A chat line a player sent; cancelling it keeps it from the public chat. */
public class ServerChatEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final ServerPlayer player;
    private final String rawText;

    public ServerChatEvent(ServerPlayer player, String rawText) {
        this.player = player;
        this.rawText = rawText;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }
}

// Stand-in for the host's net.neoforged.neoforge.event.entity.player.PlayerEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Base of the player events. Abstract, as the bus requires of parents. */
public abstract class PlayerEvent extends net.neoforged.bus.api.Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /** A player has joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    /** A player is leaving the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }
}

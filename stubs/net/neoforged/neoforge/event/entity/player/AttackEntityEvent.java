// Stand-in for the host's net.neoforged.neoforge.event.entity.player.AttackEntityEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** A player is about to attack an entity; cancelling stops the attack. */
public class AttackEntityEvent extends PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }
}

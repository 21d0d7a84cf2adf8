// Stand-in for the host's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;

/** A mob is about to be spawned; the spawn can be called off. */
public class FinalizeSpawnEvent extends net.neoforged.bus.api.Event {
    private final Entity entity;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}

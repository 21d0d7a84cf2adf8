// Stand-in for the host's net.minecraft.world.damagesource.DamageSource: who is responsible for some damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** {@code entity} is the one responsible (the shooter, not the arrow), or null for none. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}

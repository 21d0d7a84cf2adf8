// Stand-in for the host's net.neoforged.neoforge.event.entity.living.LivingDeathEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** A living entity has died from the given damage. */
public class LivingDeathEvent extends net.neoforged.bus.api.Event {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }
}

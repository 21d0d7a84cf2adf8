package com.teldatix.protect;

import com.teldatix.model.Claim;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Worlds;

import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Cancels hostile mob spawns in chunks whose claim does not allow mob spawning,
 * as decided by {@link Territory#allowsMobSpawning}.
 */
public final class MobSpawnGuard {

    @SubscribeEvent
    public void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only meddle with hostiles; animals are untouched.
        if (!(event.getEntity() instanceof Enemy)) return;
        FactionStore store = FactionStore.get();
        // With no store loaded, no claim can be looked up and every hostile spawn goes ahead.
        if (store == null) return;

        Level level = event.getEntity().level();
        // The claim is looked up by the chunk containing the mob's block position, in the mob's
        // own dimension.
        ChunkPos chunk = new ChunkPos(event.getEntity().blockPosition());
        Claim claim = store.claimAt(Worlds.dimensionId(level), chunk.x, chunk.z);
        // A null claim (unclaimed land) is passed on as well, so Territory decides what happens in
        // the wild.
        if (!Territory.allowsMobSpawning(claim)) {
            event.setSpawnCancelled(true);
        }
    }
}

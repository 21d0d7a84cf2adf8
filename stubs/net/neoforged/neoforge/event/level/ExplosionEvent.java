// Stand-in for the host's net.neoforged.neoforge.event.level.ExplosionEvent: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** An explosion in a level. Abstract, as the bus requires of parents. */
public abstract class ExplosionEvent extends net.neoforged.bus.api.Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Fired before the blocks go; listeners may remove positions from the affected list. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        /** The list is kept as given (it must be mutable), so the poster sees what listeners removed. */
        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}

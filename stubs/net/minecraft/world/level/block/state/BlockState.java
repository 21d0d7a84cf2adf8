// Stand-in for the host's net.minecraft.world.level.block.state.BlockState: only what the mod calls, enough to compile and run it.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;

/** A block in the world; the stand-in's blocks have one state each, with no properties. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public MapColor getMapColor(Level level, BlockPos pos) {
        return block.defaultMapColor();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}

// Stand-in for the host's net.minecraft.world.level.block.Block: a block kind with its map colour and one state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/** A block kind; its id comes from {@code BuiltInRegistries.BLOCK.getKey}. */
public class Block implements ItemLike {
    private final MapColor mapColor;
    private final BlockState defaultState;

    public Block(MapColor mapColor) {
        this.mapColor = mapColor;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public MapColor defaultMapColor() {
        return mapColor;
    }

    /** The item of the same id, or air when the block has none (water). */
    @Override
    public Item asItem() {
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

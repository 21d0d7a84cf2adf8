// Stand-in for the host's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a chest, barrel or furnace's slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This is concrete here with a given slot count, while the game's class is abstract.
 */
public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer slots;

    public BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        slots = new SimpleContainer(size);
    }

    @Override
    public int getContainerSize() {
        return slots.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        slots.setItem(slot, stack);
    }
}

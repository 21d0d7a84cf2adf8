// Stand-in for the host's net.minecraft.world.level.ItemLike: only what the mod calls, enough to compile and run it.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, or a block through its item. */
public interface ItemLike {
    Item asItem();
}

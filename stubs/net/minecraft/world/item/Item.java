// Stand-in for the host's net.minecraft.world.item.Item: only what the mod calls, enough to compile and run it.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

/** An item kind; its id comes from {@code BuiltInRegistries.ITEM.getKey}. */
public class Item implements ItemLike {
    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}

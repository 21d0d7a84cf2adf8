// Stand-in for the host's net.minecraft.world.item.component.CustomData: only what the mod calls, enough to compile and run it.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** A compound tag kept on a stack; it is copied in and out so the stack's copy never changes. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}

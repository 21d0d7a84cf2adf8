// Stand-in for the host's net.minecraft.core.component.DataComponentType: only what the mod calls, enough to compile and run it.
package net.minecraft.core.component;

/** The kind of one data component an item stack may carry, typed by its value. */
public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}

// Stand-in for the host's net.minecraft.world.item.component.ItemLore: only what the mod calls, enough to compile and run it.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines shown under an item's name. */
public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}

// Stand-in for the host's net.minecraft.core.component.DataComponents: only what the mod calls, enough to compile and run it.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/** The component kinds the mod reads and writes on stacks. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE =
            new DataComponentType<>("enchantment_glint_override");
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("written_book_content");
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS =
            new DataComponentType<>("banner_patterns");

    private DataComponents() {
    }
}

// Stand-in for the host's net.minecraft.core.registries.BuiltInRegistries: only what the mod calls, enough to compile and run it.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerPattern;

/**
 * The item and block registries (an unknown id gets air from {@code get}), and the banner
 * patterns, which the game loads as data and the stand-in keeps here for {@code RegistryAccess}.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "minecraft:air");
    public static final Registry<BannerPattern> BANNER_PATTERN = new Registry<>(Registries.BANNER_PATTERN, null);

    static {
        // Loading the constant classes here means any first use finds the registries complete;
        // Blocks and Items each cope with the other being half made.
        load("net.minecraft.world.level.block.Blocks");
        load("net.minecraft.world.item.Items");
        for (String name : ("base square_bottom_left square_bottom_right square_top_left square_top_right"
                + " stripe_bottom stripe_top stripe_left stripe_right stripe_center stripe_middle"
                + " stripe_downright stripe_downleft small_stripes cross straight_cross triangle_bottom"
                + " triangle_top triangles_bottom triangles_top diagonal_left diagonal_up_right"
                + " diagonal_up_left diagonal_right circle rhombus half_vertical half_horizontal"
                + " half_vertical_right half_horizontal_bottom border curly_border gradient gradient_up"
                + " bricks globe creeper skull flower piglin flow guster").split(" ")) {
            BANNER_PATTERN.register("minecraft", name, new BannerPattern(
                    ResourceLocation.fromNamespaceAndPath("minecraft", name), "block.minecraft.banner." + name));
        }
    }

    private BuiltInRegistries() {
    }

    private static void load(String className) {
        try {
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

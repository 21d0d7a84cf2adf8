// Stand-in for the host's net.minecraft.world.item.Items: the items the mod names, with ids minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Item constants. Items of blocks share the block's id; Blocks adds the ones not named here. */
public final class Items {
    /**
     * Every constant is a plain Item with no behaviour of its own, unlike the game, where banners,
     * books, maps, tools and armour have their own item classes.
     */
    public static final Item AIR = item("air");
    public static final Item ARROW = item("arrow");
    public static final Item BARRIER = item("barrier");
    public static final Item BEACON = item("beacon");
    public static final Item BELL = item("bell");
    public static final Item BOOK = item("book");
    public static final Item CHEST = item("chest");
    public static final Item CLOCK = item("clock");
    public static final Item COMPASS = item("compass");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item CRIMSON_BUTTON = item("crimson_button");
    public static final Item CRIMSON_PLANKS = item("crimson_planks");
    public static final Item EMERALD = item("emerald");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item GOLDEN_HELMET = item("golden_helmet");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GRASS_BLOCK = item("grass_block");
    public static final Item GRAY_DYE = item("gray_dye");
    public static final Item IRON_HELMET = item("iron_helmet");
    public static final Item IRON_PICKAXE = item("iron_pickaxe");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate");
    public static final Item LEATHER_HELMET = item("leather_helmet");
    public static final Item LIME_DYE = item("lime_dye");
    public static final Item MAP = item("map");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item OAK_DOOR = item("oak_door");
    public static final Item PAPER = item("paper");
    public static final Item PLAYER_HEAD = item("player_head");
    public static final Item SHEARS = item("shears");
    public static final Item SHIELD = item("shield");
    public static final Item SPECTRAL_ARROW = item("spectral_arrow");
    public static final Item SPYGLASS = item("spyglass");
    public static final Item TARGET = item("target");
    public static final Item WHEAT = item("wheat");
    public static final Item WHITE_BANNER = item("white_banner");
    public static final Item WRITABLE_BOOK = item("writable_book");
    public static final Item WRITTEN_BOOK = item("written_book");
    public static final Item BLUE_CONCRETE = item("blue_concrete");
    public static final Item GRAY_CONCRETE = item("gray_concrete");
    public static final Item GREEN_CONCRETE = item("green_concrete");
    public static final Item LIGHT_GRAY_CONCRETE = item("light_gray_concrete");
    public static final Item LIME_CONCRETE = item("lime_concrete");
    public static final Item MAGENTA_CONCRETE = item("magenta_concrete");
    public static final Item ORANGE_CONCRETE = item("orange_concrete");
    public static final Item PURPLE_CONCRETE = item("purple_concrete");
    public static final Item RED_CONCRETE = item("red_concrete");
    public static final Item BLACK_STAINED_GLASS_PANE = item("black_stained_glass_pane");
    public static final Item BLUE_STAINED_GLASS_PANE = item("blue_stained_glass_pane");
    public static final Item CYAN_STAINED_GLASS_PANE = item("cyan_stained_glass_pane");
    public static final Item GRAY_STAINED_GLASS_PANE = item("gray_stained_glass_pane");
    public static final Item GREEN_STAINED_GLASS_PANE = item("green_stained_glass_pane");
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = item("light_gray_stained_glass_pane");
    public static final Item LIME_STAINED_GLASS_PANE = item("lime_stained_glass_pane");
    public static final Item MAGENTA_STAINED_GLASS_PANE = item("magenta_stained_glass_pane");
    public static final Item ORANGE_STAINED_GLASS_PANE = item("orange_stained_glass_pane");
    public static final Item RED_STAINED_GLASS_PANE = item("red_stained_glass_pane");
    public static final Item WHITE_STAINED_GLASS_PANE = item("white_stained_glass_pane");
    public static final Item YELLOW_STAINED_GLASS_PANE = item("yellow_stained_glass_pane");

    static {
        // The vanilla job orders' items, and a banner of every colour.
        for (String name : "carrot potato stick iron_ingot coal bread cod salmon glass_bottle blaze_powder bucket"
                .split(" ")) {
            // In the game, each of these items has its own Items constant; here they can only be
            // reached through the registry.
            item(name);
        }
        for (DyeColor colour : DyeColor.values()) {
            item(colour.getName() + "_banner");
        }
    }

    private Items() {
    }

    /** The item with that id, made and registered when it does not exist yet. */
    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        // An item already registered under the id is returned and reused, whereas the game's
        // registry refuses to register the same id twice.
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id)
                : BuiltInRegistries.ITEM.register("minecraft", name, new Item());
    }
}

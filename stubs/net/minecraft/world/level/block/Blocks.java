// Stand-in for the host's net.minecraft.world.level.block.Blocks: a small set of blocks, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.MapColor;

/** The blocks a flat test world and the mod's job stations need. */
public final class Blocks {
    public static final Block AIR = register("air", MapColor.NONE);
    public static final Block STONE = register("stone", MapColor.STONE);
    public static final Block DIRT = register("dirt", MapColor.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", MapColor.GRASS);
    public static final Block SAND = register("sand", MapColor.SAND);
    public static final Block WATER = register("water", MapColor.WATER);
    public static final Block BEDROCK = register("bedrock", MapColor.STONE);
    public static final Block COBBLESTONE = register("cobblestone", MapColor.STONE);
    /**
     * The game gives logs two map colours, one for the ends and one for the bark, chosen by axis,
     * but here each log has one.
     */
    public static final Block OAK_LOG = register("oak_log", MapColor.WOOD);
    public static final Block SPRUCE_LOG = register("spruce_log", MapColor.PODZOL);
    public static final Block OAK_PLANKS = register("oak_planks", MapColor.WOOD);
    public static final Block OAK_DOOR = register("oak_door", MapColor.WOOD);
    public static final Block CHEST = register("chest", MapColor.WOOD);
    public static final Block BARREL = register("barrel", MapColor.WOOD);
    public static final Block FURNACE = register("furnace", MapColor.STONE);
    public static final Block CRAFTING_TABLE = register("crafting_table", MapColor.WOOD);
    public static final Block LEVER = register("lever", MapColor.NONE);
    public static final Block STONE_BUTTON = register("stone_button", MapColor.NONE);
    public static final Block STONE_BRICKS = register("stone_bricks", MapColor.STONE);
    public static final Block SMOOTH_STONE = register("smooth_stone", MapColor.STONE);
    public static final Block IRON_BLOCK = register("iron_block", MapColor.METAL);
    public static final Block CAKE = register("cake", MapColor.NONE);
    // Job station blocks.
    public static final Block COMPOSTER = register("composter", MapColor.WOOD);
    public static final Block FLETCHING_TABLE = register("fletching_table", MapColor.WOOD);
    public static final Block BLAST_FURNACE = register("blast_furnace", MapColor.STONE);
    public static final Block ANVIL = register("anvil", MapColor.METAL);
    public static final Block STONECUTTER = register("stonecutter", MapColor.STONE);
    public static final Block SMOKER = register("smoker", MapColor.STONE);
    public static final Block BREWING_STAND = register("brewing_stand", MapColor.METAL);
    public static final Block LECTERN = register("lectern", MapColor.WOOD);
    public static final Block TARGET = register("target", MapColor.QUARTZ);
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", MapColor.WOOD);

    static {
        // Every block but water has an item of the same id. Items may have made some already.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (!id.getPath().equals("water") && !BuiltInRegistries.ITEM.containsKey(id)) {
                // Each block gets a plain Item here rather than the game's BlockItem.
                BuiltInRegistries.ITEM.register("minecraft", id.getPath(), new Item());
            }
        }
    }

    private Blocks() {
    }

    private static Block register(String name, MapColor colour) {
        return BuiltInRegistries.BLOCK.register("minecraft", name, new Block(colour));
    }
}

// Stand-in for the host's net.minecraft.world.level.material.MapColor: only what the mod calls, enough to compile and run it.
package net.minecraft.world.level.material;

/** The colour a block shows on maps, as 0xRRGGBB in {@link #col}. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor PODZOL = new MapColor(0x815631);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}

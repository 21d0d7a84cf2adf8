// Stand-in for the host's net.minecraft.world.level.levelgen.Heightmap: the kinds of column height.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    /** Every kind counts the first free block above the topmost non-air block here. */
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING
    }
}

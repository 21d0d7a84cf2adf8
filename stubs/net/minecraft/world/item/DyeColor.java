// Stand-in for the host's net.minecraft.world.item.DyeColor: only what the mod calls, enough to compile and run it.
package net.minecraft.world.item;

import java.util.Locale;

/** The sixteen dye colours, named as in item ids ("light_blue"). */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN,
    RED, BLACK;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The colour with that exact name, or the fallback. */
    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor colour : values()) {
            if (colour.getName().equals(name)) return colour;
        }
        return fallback;
    }
}

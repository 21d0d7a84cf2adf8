// Stand-in for the host's net.minecraft.world.level.block.entity.BannerPatternLayers: only what the mod calls, enough to compile and run it.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

/** A banner's pattern layers, bottom first. */
public record BannerPatternLayers(List<Layer> layers) {
    public BannerPatternLayers {
        layers = List.copyOf(layers);
    }

    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
    }

    public static class Builder {
        private final List<Layer> layers = new ArrayList<>();

        public Builder add(Holder<BannerPattern> pattern, DyeColor color) {
            layers.add(new Layer(pattern, color));
            return this;
        }

        public BannerPatternLayers build() {
            return new BannerPatternLayers(layers);
        }
    }
}

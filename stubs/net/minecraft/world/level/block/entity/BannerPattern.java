// Stand-in for the host's net.minecraft.world.level.block.entity.BannerPattern: only what the mod calls, enough to compile and run it.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

/** One banner pattern shape; the registered ones are in {@code BuiltInRegistries.BANNER_PATTERN}. */
public record BannerPattern(ResourceLocation assetId, String translationKey) {
}

package com.teldatix.store;

import com.teldatix.TeldaTix;
import com.teldatix.model.FactionBanner;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Converts between banner items and stored faction flag designs: the base colour comes from the banner item,
 * the pattern layers from its banner pattern component.
 */
public final class Banners {

    /**
     * Static helpers only; never instantiated.
     */
    private Banners() {}

    /** True when the stack is a banner - any colour, including a banner that was itself given a pattern. */
    public static boolean isBanner(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matching the registry path suffix accepts every dye colour's banner without listing
        // them. An empty stack is rejected even though its item still has a registry key.
        return !stack.isEmpty() && key != null && key.getPath().endsWith("_banner");
    }

    /** Reads a banner stack as a flag design - base colour plus its layers - or null if it is not a banner. */
    public static FactionBanner read(ItemStack stack) {
        if (!isBanner(stack)) return null;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Strips the suffix to get the base colour, so "light_blue_banner" gives "light_blue".
        String baseColour = key.getPath().substring(0, key.getPath().length() - "_banner".length());
        FactionBanner banner = new FactionBanner(baseColour);
        BannerPatternLayers patterns = stack.get(DataComponents.BANNER_PATTERNS);
        if (patterns != null) {
            for (BannerPatternLayers.Layer layer : patterns.layers()) {
                // A layer whose pattern has no registry key is stored as "minecraft:base", so
                // every layer keeps a pattern id.
                String pattern = layer.pattern().unwrapKey()
                        .map(patternKey -> patternKey.location().toString())
                        .orElse("minecraft:base");
                // The colour is kept by its dye name, which toStack reads back through
                // DyeColor.byName.
                banner.addLayer(pattern, layer.color().getName());
            }
        }
        return banner;
    }

    /** Rebuilds a banner item from a stored design, named after the faction's flag. */
    public static ItemStack toStack(MinecraftServer server, FactionBanner banner, String factionName) {
        ResourceLocation baseId = ResourceLocation.tryParse(banner.bannerItemId());
        // An id that does not parse or is not a registered item falls back to a white banner, so a
        // stack is always produced.
        Item item = baseId != null && BuiltInRegistries.ITEM.containsKey(baseId)
                ? BuiltInRegistries.ITEM.get(baseId) : Items.WHITE_BANNER;
        ItemStack stack = new ItemStack(item);
        try {
            Registry<BannerPattern> patternRegistry = server.registryAccess().registryOrThrow(Registries.BANNER_PATTERN);
            BannerPatternLayers.Builder layers = new BannerPatternLayers.Builder();
            boolean anyLayer = false;
            for (FactionBanner.Layer layer : banner.layers()) {
                ResourceLocation id = ResourceLocation.tryParse(layer.pattern());
                // Ids that do not parse, or are not in the pattern registry, are dropped. The
                // remaining layers keep their order.
                if (id == null) continue;
                Optional<Holder.Reference<BannerPattern>> holder =
                        patternRegistry.getHolder(ResourceKey.create(Registries.BANNER_PATTERN, id));
                if (holder.isPresent()) {
                    layers.add(holder.get(), DyeColor.byName(layer.color(), DyeColor.WHITE));
                    anyLayer = true;
                }
            }
            // The component is only set when at least one layer resolved, so a design with no
            // usable layers gives a plain banner.
            if (anyLayer) stack.set(DataComponents.BANNER_PATTERNS, layers.build());
        } catch (Exception e) {
            TeldaTix.LOG.warn("Could not rebuild the banner patterns for {}", factionName, e);
        }
        // For example, a faction named "Ravens" gets "Ravens Flag".
        String name = factionName + " Flag";
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(name).withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GOLD)));
        return stack;
    }

    /** The dye colour readable as the one players expect, used in chat about a flag. */
    public static String describeColour(String dye) {
        // Null reads as "white"; "LIGHT_BLUE" becomes "light blue".
        return dye == null ? "white" : dye.toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}

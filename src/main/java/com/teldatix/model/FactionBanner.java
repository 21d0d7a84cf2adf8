/*
 * Holds a banner design as a base colour and an ordered list of pattern layers capped at
 * MAX_LAYERS. Colours are lowercased with the root locale on the way in. Reads replace a null
 * colour, list or pattern with white, a new empty list or minecraft:base, so callers never see
 * null. addLayer, isBlank and describe all go through layers(), which creates the list when it is
 * missing.
 */
package com.teldatix.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A faction banner's design: a base colour plus up to six pattern layers. */
public final class FactionBanner {
    public static final int MAX_LAYERS = 6;

    private String baseColor = "white";
    private List<Layer> layers = new ArrayList<>();

    public FactionBanner() {}

    public FactionBanner(String baseColor) {
        // Locale.ROOT keeps lowercasing the same under every default locale; a null colour falls
        // back to white.
        this.baseColor = baseColor == null ? "white" : baseColor.toLowerCase(Locale.ROOT);
    }

    public String baseColor() {
        return baseColor == null ? "white" : baseColor;
    }

    public void setBaseColor(String baseColor) {
        this.baseColor = baseColor == null ? "white" : baseColor.toLowerCase(Locale.ROOT);
    }

    /**
     * Hands back the live list, so layers added straight to it are not checked against MAX_LAYERS.
     */
    public List<Layer> layers() {
        if (layers == null) layers = new ArrayList<>();
        return layers;
    }

    /** Does nothing once the banner already has the maximum number of layers. */
    public void addLayer(String pattern, String color) {
        // A seventh call on a six-layer banner returns silently, with no exception and no result.
        if (layers().size() >= MAX_LAYERS) return;
        layers().add(new Layer(pattern, color));
    }

    public boolean isBlank() {
        // A white base with one layer is not blank, and neither is a red base with no layers.
        return layers().isEmpty() && "white".equals(baseColor());
    }

    /** The minecraft banner item backing this design, eg minecraft:red_banner. */
    public String bannerItemId() {
        // For example, base colour red gives minecraft:red_banner.
        return "minecraft:" + baseColor() + "_banner";
    }

    public String describe() {
        return baseColor() + " banner, " + layers().size() + " layer(s)";
    }

    public static final class Layer {
        private String pattern;
        private String color;

        Layer() {}

        Layer(String pattern, String color) {
            this.pattern = pattern;
            this.color = color == null ? "white" : color.toLowerCase(Locale.ROOT);
        }

        public String pattern() {
            return pattern == null ? "minecraft:base" : pattern;
        }

        /**
         * Strips everything up to the first colon, so minecraft:stripe_top gives stripe_top; an id
         * with no colon comes back whole, and a null pattern gives base.
         */
        public String patternName() {
            String id = pattern();
            int colon = id.indexOf(':');
            return colon >= 0 ? id.substring(colon + 1) : id;
        }

        public String color() {
            return color == null ? "white" : color;
        }
    }
}

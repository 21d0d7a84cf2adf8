package com.teldatix.client;

import com.teldatix.panel.PanelModel;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/** Paints banner flag patterns with plain colour fills. */
public final class BannerArt {
    private BannerArt() {}

    public static void draw(GuiGraphics g, PanelModel.Flag flag, int x, int y, int w, int h) {
        if (flag == null) return;
        g.fill(x, y, x + w, y + h, dye(flag.base));
        for (String[] layer : flag.layers) {
            // A layer is read as [pattern, dye]; entries with fewer than two strings are skipped
            // silently.
            if (layer.length >= 2) paint(g, layer[0], dye(layer[1]), x, y, w, h);
        }
        // This is an opaque one-pixel strip just left of the flag, reaching one pixel above and
        // below it.
        g.fill(x - 1, y - 1, x, y + h + 1, 0xFF3A2A18);
        // Alpha 0x60 makes this a translucent black edge laid over the finished layers.
        outline(g, x, y, w, h, 0x60000000);
    }

    private static void paint(GuiGraphics g, String pattern, int colour, int x, int y, int w, int h) {
        // A null pattern is treated as "base" and so fills the whole flag.
        String p = pattern == null ? "base" : pattern.toLowerCase(Locale.ROOT);
        // Thirds are clamped to at least 1 so stripes stay visible on tiny flags; for example w=2
        // gives third=1 rather than 0.
        int third = Math.max(1, w / 3), thirdH = Math.max(1, h / 3);
        switch (p) {
            case "base" -> g.fill(x, y, x + w, y + h, colour);
            case "stripe_bottom" -> g.fill(x, y + h - thirdH, x + w, y + h, colour);
            case "stripe_top" -> g.fill(x, y, x + w, y + thirdH, colour);
            case "stripe_left" -> g.fill(x, y, x + third, y + h, colour);
            case "stripe_right" -> g.fill(x + w - third, y, x + w, y + h, colour);
            case "stripe_center" -> g.fill(x + third, y, x + w - third, y + h, colour);
            case "stripe_middle" -> g.fill(x, y + thirdH, x + w, y + h - thirdH, colour);
            case "half_horizontal" -> g.fill(x, y, x + w, y + h / 2, colour);
            case "half_horizontal_bottom" -> g.fill(x, y + h / 2, x + w, y + h, colour);
            case "half_vertical" -> g.fill(x, y, x + w / 2, y + h, colour);
            case "half_vertical_right" -> g.fill(x + w / 2, y, x + w, y + h, colour);
            case "border" -> outline(g, x, y, w, h, colour);
            // A curly border is approximated by a two-pixel-thick border made of two nested
            // outlines.
            case "curly_border" -> { outline(g, x, y, w, h, colour); outline(g, x + 1, y + 1, w - 2, h - 2, colour); }
            case "straight_cross" -> {
                // Both bars are 2 pixels thick and centred, one vertical and one horizontal.
                g.fill(x + w / 2 - 1, y, x + w / 2 + 1, y + h, colour);
                g.fill(x, y + h / 2 - 1, x + w, y + h / 2 + 1, colour);
            }
            case "cross" -> diagonals(g, x, y, w, h, colour, true, true);
            case "stripe_downright", "diagonal_right" -> diagonals(g, x, y, w, h, colour, true, false);
            case "stripe_downleft", "diagonal_left" -> diagonals(g, x, y, w, h, colour, false, true);
            case "triangle_bottom", "triangles_bottom" -> triangle(g, x, y, w, h, colour, false);
            case "triangle_top", "triangles_top" -> triangle(g, x, y, w, h, colour, true);
            case "gradient" -> gradient(g, x, y, w, h, colour, false);
            case "gradient_up" -> gradient(g, x, y, w, h, colour, true);
            case "square_bottom_left" -> g.fill(x, y + h / 2, x + w / 2, y + h, colour);
            case "square_bottom_right" -> g.fill(x + w / 2, y + h / 2, x + w, y + h, colour);
            case "square_top_left" -> g.fill(x, y, x + w / 2, y + h / 2, colour);
            case "square_top_right" -> g.fill(x + w / 2, y, x + w, y + h / 2, colour);
            case "rhombus" -> rhombus(g, x, y, w, h, colour);
            // Any unrecognised pattern draws the middle half of the flag; for example w=20 fills
            // from x+5 to x+15.
            default -> g.fill(x + w / 4, y + h / 4, x + w - w / 4, y + h - h / 4, colour);
        }
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    private static void diagonals(GuiGraphics g, int x, int y, int w, int h, int c,
                                  boolean rightDown, boolean leftDown) {
        for (int row = 0; row < h; row++) {
            // The row is scaled so row 0 gives offset 0 and the last row gives w-1. For example,
            // w=20 and h=40 at row 20 gives round(380/39.0)=10. The max(1, ...) avoids dividing by
            // zero when h=1.
            int offset = Math.round(row * (w - 1) / (float) Math.max(1, h - 1));
            // Each row draws a 2-pixel segment, clipped so it never runs past the right edge.
            if (rightDown) g.fill(x + offset, y + row, x + Math.min(w, offset + 2), y + row + 1, c);
            if (leftDown) {
                // The left-down diagonal mirrors the offset from the right side, so row 0 fills
                // from w-2 to w.
                int from = w - offset;
                g.fill(x + Math.max(0, from - 2), y + row, x + from, y + row + 1, c);
            }
        }
    }

    private static void triangle(GuiGraphics g, int x, int y, int w, int h, int c, boolean top) {
        for (int row = 0; row < h; row++) {
            // With top=true the first row is full width and rows narrow downwards; otherwise the
            // width grows from 0 at the top row.
            float fraction = top ? 1f - row / (float) h : row / (float) h;
            // This is the half-width around the centre; for example w=20 with fraction 0.5 gives
            // half=5, filling x+5 to x+15.
            int half = Math.round(w * fraction / 2f);
            g.fill(x + w / 2 - half, y + row, x + w / 2 + half, y + row + 1, c);
        }
    }

    private static void rhombus(GuiGraphics g, int x, int y, int w, int h, int c) {
        for (int row = 0; row < h; row++) {
            // The fraction is 1 at the vertical middle and falls linearly to 0 at the first and
            // last rows.
            float fraction = 1f - Math.abs(row - (h - 1) / 2f) / ((h - 1) / 2f);
            int half = Math.round(w * fraction / 2f);
            g.fill(x + w / 2 - half, y + row, x + w / 2 + half, y + row + 1, c);
        }
    }

    private static void gradient(GuiGraphics g, int x, int y, int w, int h, int c, boolean up) {
        // There are about one band per two pixels and never fewer than 2. For example, h=40 gives
        // 20 bands. With up=false, alpha runs from 255 at the top band down to round(255*0.05)=13
        // at the bottom.
        int bands = Math.max(2, h / 2);
        for (int band = 0; band < bands; band++) {
            float fraction = band / (float) bands;
            int alpha = Math.round(255 * (up ? fraction : 1f - fraction));
            // The dye's own alpha is replaced by the band's alpha, keeping only its RGB.
            int colour = (alpha << 24) | (c & 0xFFFFFF);
            int by = y + Math.round(band * h / (float) bands);
            g.fill(x, by, x + w, by + Math.max(1, h / bands), colour);
        }
    }

    /** Opaque colour for a dye name; unknown names fall back to white. */
    public static int dye(String name) {
        // Null goes to the same white default as unlisted names. The switch returns bare RGB, and
        // the trailing OR adds full alpha.
        return switch (name == null ? "white" : name.toLowerCase(Locale.ROOT)) {
            case "orange" -> 0xF9801D;
            case "magenta" -> 0xC74EBD;
            case "light_blue" -> 0x3AB3DA;
            case "yellow" -> 0xFED83D;
            case "lime" -> 0x80C71F;
            case "pink" -> 0xF38BAA;
            case "gray" -> 0x474F52;
            case "light_gray" -> 0x9D9D97;
            case "cyan" -> 0x169C9C;
            case "purple" -> 0x8932B8;
            case "blue" -> 0x3C44AA;
            case "brown" -> 0x835434;
            case "green" -> 0x5E7C16;
            case "red" -> 0xB02E26;
            case "black" -> 0x1D1D21;
            default -> 0xF9FFFE;
        } | 0xFF000000;
    }
}

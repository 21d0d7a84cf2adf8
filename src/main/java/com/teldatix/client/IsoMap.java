package com.teldatix.client;

import com.teldatix.panel.PanelModel;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Isometric terrain rendering for the map tab, drawn with plain integer fills.
 *
 * <p>Each tile is drawn in two parts: a diamond cap on the surface, and a pair of
 * side walls below it. The side depth is set by the height difference to the
 * tile diagonally in front, which is what reveals the slope.
 */
public final class IsoMap {
    /** Width of a tile cap in pixels; the diamond is TILE_W wide, TILE_H tall. */
    public static final int TILE_W = 16;
    /**
     * Half of TILE_W, which gives the 2:1 diamond.
     */
    public static final int TILE_H = 8;

    private static final int HALF_W = TILE_W / 2;
    private static final int HALF_H = TILE_H / 2;
    /** Cap on how far a tile is lifted or lowered by its height, in pixels. */
    private static final int MAX_RELIEF = 30;
    /** Cap on side-wall depth so cliffs do not dominate the map. */
    private static final int MAX_SIDE = 40;

    private IsoMap() {}

    /** Pixel size of the drawn map, with headroom for relief. */
    public static int width(PanelModel.MapView map) {
        // For a 16 × 16 map: 32 × 8 = 256 px.
        return (map.columns + map.rows) * HALF_W;
    }

    public static int height(PanelModel.MapView map) {
        // For a 16 × 16 map: 32 × 4 + 30 + 8 = 166 px.
        return (map.columns + map.rows) * HALF_H + MAX_RELIEF + TILE_H;
    }

    private static int columnOf(PanelModel.MapView map, int index) {
        // map.columns must be positive; zero throws ArithmeticException here and in rowOf.
        return index % map.columns;
    }

    private static int rowOf(PanelModel.MapView map, int index) {
        return index / map.columns;
    }

    private static int screenX(PanelModel.MapView map, int originX, int index) {
        // Centred on the map's middle tile, so that tile sits at the origin.
        int column = columnOf(map, index) - map.columns / 2;
        int row = rowOf(map, index) - map.rows / 2;
        return originX + (column - row) * HALF_W;
    }

    /** Screen y of a tile's cap centre, lifted by its exaggerated height. */
    private static int screenY(PanelModel.MapView map, int originY, int index, float exaggeration) {
        int column = columnOf(map, index) - map.columns / 2;
        int row = rowOf(map, index) - map.rows / 2;
        // Elevation is subtracted, so higher ground is drawn higher on screen.
        return originY + (column + row) * HALF_H - elevation(map, index, exaggeration);
    }

    private static int elevation(PanelModel.MapView map, int index, float exaggeration) {
        PanelModel.Cell cell = map.cells.get(index);
        // Unloaded cells are drawn flat at the base height.
        if (!cell.loaded) return 0;
        // For example, 20 above base at exaggeration 2 gives 40, which is clamped to 30.
        int relief = Math.round((cell.height - map.baseHeight) * exaggeration);
        return Math.max(-MAX_RELIEF, Math.min(MAX_RELIEF, relief));
    }

    /**
     * Draws the whole terrain, back-to-front so nearer tiles cover farther ones.
     */
    public static void render(GuiGraphics g, PanelModel.MapView map, int originX, int originY,
                              float exaggeration, int hovered) {
        // sum = column + row picks one diagonal. Walking sums upward goes back to front, giving
        // painter's order. rowFrom and rowTo keep the column inside 0..columns-1.
        int last = map.columns + map.rows - 2;
        for (int sum = 0; sum <= last; sum++) {
            int rowFrom = Math.max(0, sum - (map.columns - 1));
            int rowTo = Math.min(map.rows - 1, sum);
            for (int row = rowFrom; row <= rowTo; row++) {
                int column = sum - row;
                int index = row * map.columns + column;
                // If cells holds fewer than columns × rows entries, the missing tiles are simply
                // not drawn.
                if (index < 0 || index >= map.cells.size()) continue;
                drawTile(g, map, index, originX, originY, exaggeration, index == hovered);
            }
        }
    }

    private static void drawTile(GuiGraphics g, PanelModel.MapView map, int index, int originX,
                                 int originY, float exaggeration, boolean hovered) {
        PanelModel.Cell cell = map.cells.get(index);
        int x = screenX(map, originX, index);
        int y = screenY(map, originY, index, exaggeration);

        int base = colour(cell.terrain, 0xFF5A7A4A);
        int tint = colour(cell.color, 0xFF404040);
        int cap = cell.loaded ? blend(base, tint, 0.42f) : 0xFF1E1E1E;
        if (hovered) cap = blend(cap, 0xFFFFFFFF, 0.30f);

        int depth = sideDepth(map, index, exaggeration);
        // Walls go down first and the cap is drawn last, so the cap covers their top ends.
        drawSides(g, x, y, depth, darken(cap, 0.42f), darken(cap, 0.20f));

        // A slightly larger diamond under the cap outlines the own or a noted tile.
        if (cell.self) {
            // Drawn before the cap, so only a one-pixel ring stays visible.
            drawDiamond(g, x, y, HALF_W + 1, HALF_H + 1, 0xFFFFFFFF);
        } else if (!cell.note.isEmpty()) {
            drawDiamond(g, x, y, HALF_W + 1, HALF_H + 1, 0xFFFF4040);
        }
        drawDiamond(g, x, y, HALF_W, HALF_H, cap);
    }

    /**
     * Side-wall depth: how far below the cap this tile's walls reach. It grows
     * with the height drop to the tile diagonally in front, so a drop deepens the
     * wall and a rise in front shrinks it to a thin rim.
     */
    private static int sideDepth(PanelModel.MapView map, int index, float exaggeration) {
        int column = columnOf(map, index);
        int row = rowOf(map, index);
        int height = elevation(map, index, exaggeration);
        int depth;
        if (column + 1 < map.columns && row + 1 < map.rows) {
            int south = (row + 1) * map.columns + (column + 1);
            // Flat ground gives 8. Being 10 above the front tile gives 18. Being 12 below it gives
            // -4, which is clamped to 4.
            depth = TILE_H + height - elevation(map, south, exaggeration);
        } else {
            // Edge tiles have no neighbour in front; give them a fixed depth.
            depth = 14;
        }
        // Clamped to 4..40.
        return Math.max(HALF_H, Math.min(MAX_SIDE, depth));
    }

    /** Fills an axis-scaled diamond centred on (cx, cy). */
    private static void drawDiamond(GuiGraphics g, int cx, int cy, int halfW, int halfH, int colour) {
        // Rows run from -halfH to halfH - 1. Sampling at i + 0.5 keeps both tips one pixel wide.
        // For halfH 4 and halfW 8: i = -4 gives span 1, i = -1 gives span 7.
        for (int i = -halfH; i < halfH; i++) {
            // Each scanline's half-width shrinks toward the diamond's points.
            float t = 1f - Math.abs(i + 0.5f) / halfH;
            int span = Math.max(1, Math.round(halfW * t));
            g.fill(cx - span, cy + i, cx + span, cy + i + 1, colour);
        }
    }

    /**
     * Draws the two cliff faces as 1-pixel columns along the diamond's lower-left
     * and lower-right edges, each reaching {@code depth} rows down.
     */
    private static void drawSides(GuiGraphics g, int cx, int cy, int depth, int left, int right) {
        for (int i = 0; i < HALF_W; i++) {
            // Follows the diamond's 1:2 edge slope. At i = 7, step = round(3.5) = 4.
            int step = Math.round(i * (float) HALF_H / HALF_W);
            // Left wall: under the diamond's west edge, from west point to centre.
            int x = cx - HALF_W + i;
            int top = cy + step;
            g.fill(x, top, x + 1, top + depth, left);
            // Right wall: mirrored under the east edge.
            x = cx + i;
            // Starts at the bottom point (cy + 4) and rises to cy at the east point.
            top = cy + HALF_H - step;
            g.fill(x, top, x + 1, top + depth, right);
        }
    }

    /**
     * The tile under a screen point, or -1. Tests the point against each tile's
     * cap diamond.
     */
    public static int hovered(PanelModel.MapView map, int originX, int originY,
                              float exaggeration, int mouseX, int mouseY) {
        int last = map.columns + map.rows - 2;
        // Front-most first, so a point on shared space picks the nearer tile.
        for (int sum = last; sum >= 0; sum--) {
            int rowFrom = Math.min(map.rows - 1, sum);
            int rowTo = Math.max(0, sum - (map.columns - 1));
            for (int row = rowFrom; row >= rowTo; row--) {
                int column = sum - row;
                int index = row * map.columns + column;
                if (index < 0 || index >= map.cells.size()) continue;
                int cx = screenX(map, originX, index);
                int cy = screenY(map, originY, index, exaggeration);
                // Diamond containment as an L1 test on the scaled coordinates.
                float dx = Math.abs(mouseX - cx) / (float) HALF_W;
                float dy = Math.abs(mouseY - cy) / (float) HALF_H;
                // Only the cap counts, so pointing at a side wall selects nothing, or selects a
                // tile behind it.
                if (dx + dy <= 1f) return index;
            }
        }
        return -1;
    }

    public static int colour(String hex, int fallback) {
        // Needs '#' followed by at least six hex digits. Anything else falls back.
        if (hex == null || hex.length() < 7 || hex.charAt(0) != '#') return fallback;
        try {
            return 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int blend(int colour, int towards, float amount) {
        // Linear per-channel interpolation: amount 0 keeps colour and 1 gives towards. The input
        // alpha is dropped and the result is always opaque.
        int r = channel(colour, 16) + Math.round((channel(towards, 16) - channel(colour, 16)) * amount);
        int g = channel(colour, 8) + Math.round((channel(towards, 8) - channel(colour, 8)) * amount);
        int b = channel(colour, 0) + Math.round((channel(towards, 0) - channel(colour, 0)) * amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int darken(int colour, float amount) {
        // 0.42 keeps 58% of each channel.
        return blend(colour, 0xFF000000, amount);
    }

    private static int channel(int colour, int shift) {
        return (colour >> shift) & 0xFF;
    }
}

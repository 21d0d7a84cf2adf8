package com.teldatix.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * A complete, self-describing description of one screen of the faction menu.
 *
 * <p>This is the wire format. The server builds one of these from the player's
 * current faction state, serialises it to JSON, and syncs it; the client renders
 * it generically.</p>
 *
 * <p>Every clickable thing carries an {@code action}: a command string such as
 * "f claim" that the client sends back verbatim. The server runs it as a real
 * command, so permissions, validation and messages are exactly what they would
 * be if the player had typed it.</p>
 */
public final class PanelModel {

    /**
     * Fields are public because Gson writes them directly into the JSON, so each field name is a
     * wire key. With default Gson settings, null fields such as action, map or flag are left out
     * of the JSON.
     */
    public String title = "CIS FACTIONS";
    /** Which page is showing. */
    public String page = "overview";
    /** Faction name + optional badge shown at the top of the page. */
    public String headerName = "";
    public String headerBadge = "";
    public String headerColor = "#FFFFFF";
    /** One-line status text. */
    public String status = "";
    /** The player's flag: a base colour with layered banner patterns. */
    public Flag flag;

    public List<Nav> nav = new ArrayList<>();
    public List<Chip> chips = new ArrayList<>();
    public List<Widget> widgets = new ArrayList<>();
    public MapView map;

    public Nav addNav(String id, String label, boolean selected) {
        Nav item = new Nav();
        item.id = id;
        item.label = label;
        item.selected = selected;
        nav.add(item);
        return item;
    }

    public Chip addChip(String label, String tooltip) {
        Chip chip = new Chip();
        chip.label = label;
        chip.tooltip = tooltip;
        chips.add(chip);
        return chip;
    }

    public Widget bar(String label, String color, String action, String... tooltip) {
        Widget w = new Widget();
        w.type = "bar";
        w.label = label;
        w.color = color;
        w.action = action;
        // The tooltip varargs become one line each. With no arguments the tooltip is "", and ("a",
        // "b") gives "a\nb".
        w.tooltip = String.join("\n", tooltip);
        widgets.add(w);
        return w;
    }

    public Widget label(String text) {
        Widget w = new Widget();
        w.type = "label";
        w.label = text;
        widgets.add(w);
        return w;
    }

    public Widget field(String id, String placeholder, String value) {
        Widget w = new Widget();
        w.type = "field";
        // field holds the input's id, which is separate from the widget's displayed label.
        w.field = id;
        w.placeholder = placeholder;
        // A field widget stores its current value in label. A null value is stored as "" so the
        // field never shows "null".
        w.label = value == null ? "" : value;
        widgets.add(w);
        return w;
    }

    public Widget row(String label, String detail, String color, String action, String... tooltip) {
        Widget w = new Widget();
        w.type = "row";
        w.label = label;
        w.sublabel = detail;
        w.color = color;
        w.action = action;
        w.tooltip = String.join("\n", tooltip);
        widgets.add(w);
        return w;
    }

    public Widget gap() {
        Widget w = new Widget();
        w.type = "gap";
        widgets.add(w);
        return w;
    }

    // ─────────────────────────────── Nested ───────────────────────────────────

    public static final class Nav {
        public String id;
        public String label;
        public boolean selected;
    }

    public static final class Chip {
        public String label;
        public String tooltip;
    }

    public static final class Widget {
        /** {@code bar} (button), {@code row} (two-line button), {@code label}, {@code field}, {@code gap}. */
        public String type = "bar";
        public String label = "";
        public String sublabel = "";
        public String tooltip = "";
        /**
         * GREY is a compile-time constant, so declaring it further down in the outer class does
         * not affect this default.
         */
        public String color = GREY;
        public String action;
        public String field;
        public String placeholder = "";
        public boolean enabled = true;

        public Widget disabled(String why) {
            this.enabled = false;
            if (why != null && !why.isEmpty()) {
                // The reason is added as a new tooltip line, or becomes the whole tooltip if there
                // was none. A null or empty reason only greys the widget out.
                this.tooltip = this.tooltip.isEmpty() ? why : this.tooltip + "\n" + why;
            }
            return this;
        }
    }

    /**
     * The claim map: a grid of cells around a centre chunk, each with its
     * claim colour, owner and note.
     */
    public static final class MapView {
        public int zoom = 1;
        public int centreX;
        public int centreZ;
        /**
         * The 11 by 11 grid is odd in both directions, so there is a single centre cell with 5
         * cells on each side.
         */
        public int columns = 11;
        public int rows = 11;
        public int baseHeight = 64;
        /** true while the player is targeting a map square. */
        public boolean targeting;
        public String mode = "view";
        public int radius;
        public List<Cell> cells = new ArrayList<>();

        public Cell cell(int x, int z, String color, String owner, String note,
                         boolean self, String action) {
            Cell cell = new Cell();
            cell.x = x;
            cell.z = z;
            cell.color = color;
            cell.owner = owner;
            cell.note = note;
            cell.self = self;
            cell.action = action;
            cells.add(cell);
            return cell;
        }
    }

    public static final class Cell {
        public int x;
        public int z;
        public String color = "#404040";
        public String terrain = "#5A7A4A";
        public int height = 64;
        public boolean loaded = true;
        public String owner = "";
        public String note = "";
        public boolean self;
        public String action;
    }

    public static final class Flag {
        public String base = "white";
        /** {pattern, colour} pairs, in placement order. */
        public List<String[]> layers = new ArrayList<>();

        public void layer(String pattern, String colour) {
            // The array is always exactly {pattern, colour}.
            layers.add(new String[]{pattern, colour});
        }
    }

    // ─────────────────────────────── Palette ──────────────────────────────────

    public static final String GREY = "#3A3A3A";
    public static final String DARK = "#252525";
    public static final String PURPLE = "#6B3F73";
    public static final String DARK_RED = "#7A3B3B";
    public static final String GOLD = "#B8860B";
    public static final String BLUE = "#3B5F9E";
    public static final String GREEN = "#3D7A3D";
    public static final String RED = "#8B2E2E";
}

/*
 * Builds and drives a client-side panel window from a PanelModel: rebuild() lays out a navigation
 * column, then either a widget list, a territory map or a locally built settings page, recording
 * each clickable area as a Hot rectangle. render() draws those rectangles inside a scissor clip
 * over the content area, and the click, scroll and tick handlers turn hits into local theme
 * changes or requests sent through ClientPanelHandler. A new model arrives through update(), which
 * keeps typed field text and, on the same page, the scroll offset. Layout state such as the window
 * bounds, map origin and hovered cell is written by the layout and draw passes and read by the
 * input handlers, so input depends on the last rebuild and render.
 */
package com.teldatix.client;

import com.teldatix.panel.PanelModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The panel's composition.
 *
 * The window has a title bar across the top, a navigation column at the
 * left, and a content area. Everything is drawn from clickable boxes rather
 * than Minecraft's own buttons, so a control can be any shape and any colour
 * and can show its own name and a longer explanation on hover.
 */
public final class PanelScreen extends Screen {

    /**
     * Title bar height in pixels; the content, nav rows and header all start just below it.
     */
    private static final int TITLE_H = 20;
    private static final int NAV_W = 112;
    private static final int NAV_ROW_H = 16;
    private static final int BAR_H = 16;
    private static final int ROW_GAP = 3;
    private static final int PAD = 6;
    private static final int FLAG_W = 12;
    private static final int FLAG_H = 16;

    /** One click-and-hover rectangle laid out by the last rebuild. */
    private static final class Hot {
        /**
         * The kind decides how a rectangle is drawn and what a click does; NAV hots live outside
         * the content clip and are handled separately.
         */
        private enum Kind { NAV, BAR, ROW, LABEL, CONTROL }
        private final Kind kind;
        private final int x, y, w, h;
        /**
         * Only the field matching the kind is filled by the factory methods below: nav for NAV,
         * widget for BAR, ROW and LABEL, text and action for CONTROL.
         */
        private PanelModel.Nav nav;
        private PanelModel.Widget widget;
        private String text;
        private String action;
        private Hot(Kind kind, int x, int y, int w, int h) {
            this.kind = kind; this.x = x; this.y = y; this.w = w; this.h = h;
        }
        private static Hot nav(int x, int y, int w, int h, PanelModel.Nav nav) {
            Hot hot = new Hot(Kind.NAV, x, y, w, h);
            hot.nav = nav;
            return hot;
        }
        private static Hot widget(int x, int y, int w, int h, PanelModel.Widget widget) {
            // Any widget type other than "row" becomes a BAR, which is how layoutWidgets' default
            // case ends up drawn as a bar.
            Hot hot = new Hot("row".equals(widget.type) ? Kind.ROW : Kind.BAR, x, y, w, h);
            hot.widget = widget;
            return hot;
        }
        private static Hot label(int x, int y, int w, int h, PanelModel.Widget widget) {
            Hot hot = new Hot(Kind.LABEL, x, y, w, h);
            hot.widget = widget;
            return hot;
        }
        private static Hot control(int x, int y, int w, int h, String text, String action) {
            Hot hot = new Hot(Kind.CONTROL, x, y, w, h);
            hot.text = text;
            hot.action = action;
            return hot;
        }
        /**
         * Half-open bounds, so two rectangles sharing an edge never both claim the same pixel.
         */
        private boolean contains(int mx, int my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
        /**
         * Splits the widget's tooltip on newlines and drops blank lines; nav and control hots have
         * no widget, so they always yield an empty list, which callers treat as no tooltip.
         */
        private List<Component> tooltip() {
            List<Component> out = new ArrayList<>();
            if (widget != null && widget.tooltip != null && !widget.tooltip.isEmpty()) {
                for (String line : widget.tooltip.split("\n")) {
                    if (!line.isEmpty()) out.add(Component.literal(line));
                }
                return out;
            }
            return out;
        }
    }

    /**
     * May be null; rebuild and render then draw nothing but the background.
     */
    private PanelModel model;

    // Remembered so it survives a rebuild, and re-placed into whatever is built.
    private final Map<String, String> fieldValues = new LinkedHashMap<>();
    /**
     * Edit boxes built by the last rebuild, keyed by the widget's field id; resolve() reads them
     * to fill action templates.
     */
    private final Map<String, EditBox> fields = new LinkedHashMap<>();
    /**
     * Rebuilt from scratch on every rebuild, in layout order; the first matching hot wins a click.
     */
    private final List<Hot> hots = new ArrayList<>();

    private int left, top, panelW, panelH;
    private int scroll;
    private int contentOverflow;
    private int ticks;
    private boolean settingsOpen;
    /**
     * Centre of the map drawing, set by layoutMap and used by drawMap for both hit-testing and
     * rendering.
     */
    private int mapOriginX, mapOriginY;
    /**
     * Cell under the mouse from the last render, or -1; mouseClicked relies on it rather than
     * hit-testing again.
     */
    private int hoveredCell = -1;

    public PanelScreen(PanelModel model) {
        // A null model still needs a title for the Screen superclass, so a fixed literal stands
        // in.
        super(Component.literal(model == null ? "CIS Factions" : model.title));
        this.model = model;
    }

    /**
     * Field text is captured before the model is swapped so rebuild can put it back into the new
     * boxes. Scroll survives only when both models name the same page; a null on either side
     * counts as a page change.
     */
    public void update(PanelModel next) {
        captureFields();
        boolean samePage = model != null && next != null && model.page.equals(next.page);
        model = next;
        if (!samePage) scroll = 0;
        rebuild();
    }

    @Override
    protected void init() {
        rebuild();
    }

    private void captureFields() {
        for (Map.Entry<String, EditBox> entry : fields.entrySet()) {
            fieldValues.put(entry.getKey(), entry.getValue().getValue());
        }
    }

    private Theme theme() {
        return Theme.current();
    }

    /**
     * Captures field text first because clearWidgets and fields.clear discard the old boxes. With
     * a scaled screen of 480x270 the panel is min(464,440)=440 by min(254,240)=240, placed at left
     * 20, top 15.
     */
    private void rebuild() {
        captureFields();
        clearWidgets();
        fields.clear();
        hots.clear();
        if (model == null) return;

        panelW = Math.min(width - 16, 440);
        panelH = Math.min(height - 16, 240);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;

        layoutNav();
        // The settings page takes priority over a map, so opening settings from a map page hides
        // the map until a page is requested again.
        if (settingsOpen) {
            layoutWidgets(settingsWidgets());
        } else if (model.map != null) {
            layoutMap();
        } else {
            layoutWidgets(model.widgets);
        }
    }

    private void layoutNav() {
        int y = top + TITLE_H + 2;
        for (PanelModel.Nav entry : model.nav) {
            hots.add(Hot.nav(left + 1, y, NAV_W - 1, NAV_ROW_H, entry));
            y += NAV_ROW_H;
        }
    }

    /**
     * Content begins one pixel past the nav divider plus padding.
     */
    private int contentX() {
        return left + NAV_W + 1 + PAD;
    }

    private int contentWidth() {
        // For a 440-wide panel this gives 440-112-2-12 = 314 pixels, leaving room at the right for
        // the scrollbar.
        return panelW - NAV_W - 2 - 12;
    }

    private int contentTop() {
        // The header line takes 14 pixels; a chip row adds 12 more, so content starts lower when
        // the model has chips.
        return top + TITLE_H + 2 + (model.chips.isEmpty() ? 14 : 26);
    }

    private int contentBottom() {
        return top + panelH - PAD;
    }

    /** Content areas answer clicks and hovers only at heights the content clip lets be seen. */
    private boolean inContentClip(double my) {
        // Uses the same vertical bounds as the scissor in render, so rows scrolled out of sight
        // cannot be hovered or clicked.
        return my >= contentTop() - 4 && my < contentBottom() + 2;
    }

    /**
     * Lays widgets top to bottom, starting above contentTop by the scroll offset, so scrolling
     * simply shifts every row up.
     */
    private void layoutWidgets(List<PanelModel.Widget> widgets) {
        int x = contentX();
        int innerW = contentWidth();
        int y = contentTop() - scroll;
        int start = y;
        for (PanelModel.Widget w : widgets) {
            switch (w.type) {
                case "gap":
                    y += 5;
                    break;
                case "label":
                    hots.add(Hot.label(x, y, innerW, 10, w));
                    y += 11;
                    break;
                case "field":
                    // Every field is a fresh box, so focus and cursor position do not carry across
                    // a rebuild; only the text does.
                    EditBox box = new EditBox(font, x, y, innerW, 14, Component.literal(w.placeholder));
                    box.setMaxLength(96);
                    box.setHint(Component.literal(w.placeholder));
                    String kept = fieldValues.get(w.field);
                    // Text typed earlier wins over the widget's label, which serves as the initial
                    // contents.
                    box.setValue(kept != null ? kept : w.label);
                    // A box partly above the clip stays visible as long as its top is within its
                    // own 14-pixel height of contentTop, since the scissor hides the rest.
                    box.visible = y >= contentTop() - 14 && y <= contentBottom();
                    fields.put(w.field, box);
                    addWidget(box);
                    y += 17;
                    break;
                case "row":
                    hots.add(Hot.widget(x, y, innerW, 14, w));
                    y += 15;
                    break;
                default:
                    hots.add(Hot.widget(x, y, innerW, BAR_H, w));
                    y += BAR_H + ROW_GAP;
                    break;
            }
        }
        // Overflow is laid height minus visible height: rows totalling 200 pixels in a 160-pixel
        // view give 40, the largest allowed scroll.
        contentOverflow = Math.max(0, y - start - (contentBottom() - contentTop()));
    }

    private void layoutMap() {
        PanelModel.MapView v = model.map;
        // Claim mode drops the targeting toggle, so three buttons share the row instead of four.
        boolean claiming = "claim".equals(v.mode);
        int viewH = contentBottom() - contentTop();
        int buttonH = 40;
        mapOriginX = contentX() + contentWidth() / 2;
        // Centres the map in the space above the 40-pixel button block, never closer than 30
        // pixels below contentTop.
        mapOriginY = contentTop() + Math.max(30, (viewH - buttonH) / 2) - 6;

        int by = contentBottom() - buttonH;
        int count = claiming ? 3 : 4;
        // With a 314-pixel content width: three buttons are (314-8)/3 = 102 wide, four are
        // (314-12)/4 = 75.
        int bw = (contentWidth() - (count - 1) * 4) / count;
        int x = contentX();
        hots.add(Hot.control(x, by, bw, BAR_H, "Zoom -", "@zoom:-")); x += bw + 4;
        hots.add(Hot.control(x, by, bw, BAR_H, "Zoom +", "@zoom:+")); x += bw + 4;
        if (!claiming) {
            hots.add(Hot.control(x, by, bw, BAR_H,
                "Targeting: " + (v.targeting ? "ON" : "OFF"), "@targeting"));
            x += bw + 4;
        }
        hots.add(Hot.control(x, by, bw, BAR_H, "Relief: " + Theme.reliefName(), "!relief"));
        hots.add(Hot.control(contentX(), by + BAR_H + 4, contentWidth(), BAR_H, "Back", "@page:land"));
        // The map never scrolls; clearing overflow also hides the scrollbar and makes the wheel
        // zoom instead.
        contentOverflow = 0;
    }

    /** The settings page is built from widgets like everything else. */
    private List<PanelModel.Widget> settingsWidgets() {
        List<PanelModel.Widget> out = new ArrayList<>();
        PanelModel local = new PanelModel();
        local.label("Panel theme");
        for (int i = 0; i < Theme.ALL.size(); i++) {
            Theme t = Theme.ALL.get(i);
            // Marks whichever theme Theme reports as current, so after a "!theme:" click the
            // rebuild moves the marker.
            boolean selected = i == Theme.currentIndex();
            local.row(t.name, selected ? "in use" : "",
                String.format("#%06X", t.border & 0xFFFFFF),
                "!theme:" + i,
                selected ? "This is the theme you are using" : "Click to switch to it");
        }
        local.gap();
        local.label("Territory map");
        local.bar("3D map: " + (Theme.map3d() ? "ON" : "OFF"),
            Theme.map3d() ? PanelModel.GREEN : PanelModel.GREY, "!map3d",
            "Draw the territory as raised land", "Turn it off for a plain flat grid");
        local.bar("Relief: " + Theme.reliefName(), PanelModel.BLUE, "!relief",
            "How strongly hills and valleys are exaggerated");
        local.gap();
        local.label("These settings are yours alone and are saved on this computer.");
        local.bar("Close", PanelModel.GREY, "@close");
        out.addAll(local.widgets);
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The background is drawn even with no model, so the screen is never left blank.
        renderBackground(g, mouseX, mouseY, partial);
        if (model == null) return;
        Theme theme = theme();

        // Window.
        g.fill(left, top, left + panelW, top + panelH, theme.panelBg);
        drawBorder(g, left, top, panelW, panelH, theme.border);
        g.fill(left + 1, top + 1, left + panelW - 1, top + TITLE_H, theme.titleBg);
        g.drawCenteredString(font, model.title, left + panelW / 2, top + TITLE_H / 2 - 4, theme.textBright);

        g.fill(left + 1, top + TITLE_H, left + panelW - 1, top + TITLE_H + 1, theme.border);
        g.fill(left + 1, top + TITLE_H + 1, left + NAV_W, top + panelH - 1, theme.navBg);
        g.fill(left + NAV_W, top + TITLE_H + 1, left + NAV_W + 1, top + panelH - 1, theme.divider);
        g.fill(left + NAV_W + 1, top + TITLE_H + 1, left + panelW - 1, top + panelH - 1, theme.contentBg);

        // The header sits above the clip region and is drawn unclipped.
        drawHeader(g, theme);
        // The nav column lies left of the content clip below, so it is drawn before the clip.
        for (Hot hot : hots) {
            if (hot.kind == Hot.Kind.NAV) drawNav(g, hot, hot.contains(mouseX, mouseY), theme);
        }

        // Chosen after drawing and shown last, so the tooltip sits over everything else.
        List<Component> toolTip = null;

        // Clips content from just below the header to just above the status line, matching
        // inContentClip.
        g.enableScissor(left + NAV_W + 1, contentTop() - 4, left + panelW - 1, contentBottom() + 2);
        if (!settingsOpen && model.map != null) {
            toolTip = drawMap(g, mouseX, mouseY);
        }
        List<Component> hotTooltip = drawHots(g, mouseX, mouseY, theme);
        // A hovered widget's tooltip overrides the map cell tooltip.
        if (hotTooltip != null) toolTip = hotTooltip;

        for (EditBox box : fields.values()) {
            if (box.visible) box.render(g, mouseX, mouseY, partial);
        }
        g.disableScissor();

        if (contentOverflow > 0) drawScrollbar(g, theme);

        // On map pages the status is drawn by drawMap above the map instead.
        if (!model.status.isEmpty() && model.map == null) {
            g.drawString(font, model.status, contentX(), top + panelH - 11, theme.textDim, false);
        }
        if (toolTip != null && !toolTip.isEmpty()) {
            g.renderComponentTooltip(font, toolTip, mouseX, mouseY);
        }
    }

    private void drawHeader(GuiGraphics g, Theme theme) {
        int x = contentX();
        int y = top + TITLE_H + 5;

        // A flag shifts the name right by its width plus a 6-pixel gap.
        if (model.flag != null) {
            BannerArt.draw(g, model.flag, x + 1, y - 3, FLAG_W, FLAG_H);
            x += FLAG_W + 6;
        }
        int nameColor = IsoMap.colour(model.headerColor, theme.textBright);
        g.drawString(font, model.headerName, x, y, nameColor, false);
        if (!model.headerBadge.isEmpty()) {
            int bx = x + font.width(model.headerName) + 6;
            int bw = font.width(model.headerBadge) + 6;
            g.fill(bx, y - 2, bx + bw, y + 10, theme.chipBg);
            drawBorder(g, bx, y - 2, bw, 12, theme.badge);
            g.drawString(font, model.headerBadge, bx + 3, y, theme.badge, false);
        }

        // Metric chips are laid out right to left from the panel's edge, so the
        // last one sits at the corner; chips that would not fit are dropped.
        int rx = left + panelW - PAD;
        int cy = y + 13;
        for (int i = model.chips.size() - 1; i >= 0; i--) {
            PanelModel.Chip chip = model.chips.get(i);
            int cw = font.width(chip.label) + 10;
            int cx = rx - cw;
            // Stops at the first chip that does not fit, so every chip before it in the list is
            // dropped as well, not only the one that overflows.
            if (cx < contentX()) break;
            g.fill(cx, cy, rx, cy + 11, theme.chipBg);
            g.drawString(font, chip.label, cx + 5, cy + 2, theme.text, false);
            // Leaves a 4-pixel gap before the next chip to the left.
            rx = cx - 4;
        }
    }

    private List<Component> drawMap(GuiGraphics g, int mx, int my) {
        PanelModel.MapView v = model.map;
        // With 3D turned off, a relief of zero is passed so the map is drawn flat.
        float relief = Theme.map3d() ? Theme.reliefScale() : 0.0F;
        // Hit-testing uses the same origin and relief as rendering, so the hovered cell matches
        // what is seen; mouseClicked later reads this value.
        hoveredCell = IsoMap.hovered(v, mapOriginX, mapOriginY, relief, mx, my);
        IsoMap.render(g, v, mapOriginX, mapOriginY, relief, hoveredCell);

        if (!model.status.isEmpty()) {
            g.drawString(font, model.status, contentX(), contentTop() - 12, theme().textDim, false);
        }
        // Bounds-checked because the model can be replaced between renders.
        if (hoveredCell >= 0 && hoveredCell < v.cells.size()) {
            PanelModel.Cell c = v.cells.get(hoveredCell);
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(c.owner));
            tip.add(Component.literal("Chunk " + c.x + ", " + c.z));
            // A chunk spans 16 blocks, so chunk 3, -2 starts at blocks 48, -32.
            tip.add(Component.literal("Blocks " + (c.x * 16) + ", " + (c.z * 16)));
            tip.add(Component.literal(c.loaded ? "Surface at y " + c.height : "Not loaded"));
            if (!c.note.isEmpty()) tip.add(Component.literal(c.note));
            if (c.action != null) {
                // The hint is chosen from the action's command prefix; any other action is
                // described as an attack.
                tip.add(Component.literal("Click to "
                    + (c.action.startsWith("f unclaimat") ? "release this chunk"
                    : c.action.startsWith("f claimat") ? "claim this chunk" : "attack")));
            }
            return tip;
        }
        return null;
    }

    private List<Component> drawHots(GuiGraphics g, int mx, int my, Theme theme) {
        List<Component> toolTip = null;
        for (Hot hot : hots) {
            // Hover also requires the pointer to be inside the clip, so rows scrolled under the
            // header do not light up.
            boolean hovered = hot.contains(mx, my) && inContentClip(my);
            switch (hot.kind) {
                case NAV:
                    break;
                case ROW:
                    drawRow(g, hot, hovered, theme);
                    break;
                case LABEL:
                    g.drawString(font, hot.widget.label, hot.x, hot.y, theme.textDim, false);
                    break;
                case CONTROL:
                    drawControl(g, hot, hovered, theme);
                    break;
                default:
                    drawBar(g, hot, hovered, theme);
                    break;
            }
            if (hovered) {
                List<Component> tip = hot.tooltip();
                // A later hovered hot replaces an earlier one's tooltip; empty tooltips leave the
                // previous choice alone.
                if (!tip.isEmpty()) toolTip = tip;
            }
        }
        return toolTip;
    }

    private void drawNav(GuiGraphics g, Hot hot, boolean hovered, Theme theme) {
        // While settings are open the model's own selection is ignored, so only the settings entry
        // is highlighted.
        boolean sel = settingsOpen ? "settings".equals(hot.nav.id) : hot.nav.selected;
        if (sel || hovered) {
            g.fill(hot.x, hot.y, hot.x + hot.w, hot.y + hot.h,
                sel ? theme.navSelected : theme.navHover);
        }
        if (sel) {
            g.fill(hot.x, hot.y, hot.x + 2, hot.y + hot.h, theme.border);
        }
        g.drawString(font, hot.nav.label, hot.x + 8, hot.y + 4,
            sel ? theme.textBright : theme.text, false);
    }

    private void drawBar(GuiGraphics g, Hot hot, boolean hovered, Theme theme) {
        int base = IsoMap.colour(hot.widget.color, 0xFF3A3A3A);
        // Disabled bars are darkened and never lighten on hover; enabled bars blend 22% toward
        // white when hovered.
        int color = hot.widget.enabled
            ? (hovered ? IsoMap.blend(base, 0xFFFFFFFF, 0.22F) : base)
            : IsoMap.darken(base, 0.45F);
        g.fill(hot.x, hot.y, hot.x + hot.w, hot.y + hot.h, color);
        // One-pixel lighter top edge and darker bottom edge give the bar a raised look.
        g.fill(hot.x, hot.y, hot.x + hot.w, hot.y + 1, IsoMap.blend(color, 0xFFFFFFFF, 0.18F));
        g.fill(hot.x, hot.y + hot.h - 1, hot.x + hot.w, hot.y + hot.h, IsoMap.darken(color, 0.35F));
        g.drawCenteredString(font, hot.widget.label, hot.x + hot.w / 2, hot.y + (hot.h - 8) / 2,
            hot.widget.enabled ? theme.textBright : 0xFF787878);
    }

    private void drawRow(GuiGraphics g, Hot hot, boolean hovered, Theme theme) {
        int accent = IsoMap.colour(hot.widget.color, theme.chipBg);
        g.fill(hot.x, hot.y, hot.x + hot.w, hot.y + hot.h,
            hovered && hot.widget.action != null
                ? IsoMap.blend(accent, 0xFFFFFFFF, 0.25F) : IsoMap.darken(accent, 0.25F));
        g.fill(hot.x, hot.y, hot.x + 2, hot.y + hot.h, accent);
        // The label is trimmed to leave 90 pixels for the right-aligned detail text.
        g.drawString(font, trim(hot.widget.label, hot.w - 90), hot.x + 6, hot.y + 3, theme.text, false);
        String detail = hot.widget.sublabel == null ? "" : hot.widget.sublabel;
        g.drawString(font, detail, hot.x + hot.w - 4 - font.width(detail), hot.y + 3, theme.textDim, false);
    }

    private void drawControl(GuiGraphics g, Hot hot, boolean hovered, Theme theme) {
        g.fill(hot.x, hot.y, hot.x + hot.w, hot.y + hot.h, hovered ? theme.navSelected : theme.chipBg);
        drawBorder(g, hot.x, hot.y, hot.w, hot.h, theme.divider);
        g.drawCenteredString(font, hot.text, hot.x + hot.w / 2, hot.y + 4, theme.textBright);
    }

    private void drawScrollbar(GuiGraphics g, Theme theme) {
        int top0 = contentTop();
        int bottom = contentBottom();
        int x = left + panelW - 4;
        g.fill(x, top0, x + 2, bottom, theme.titleBg);
        int height = bottom - top0;
        // Thumb size is proportional to the visible share: height 180 with overflow 60 gives
        // 180*180/240 = 135, never below 12.
        int thumb = Math.max(12, height * height / (height + contentOverflow));
        int travel = height - thumb;
        // Same example: travel is 45, so scroll 30 puts the thumb at 45*30/60 = 22 pixels down.
        int offset = contentOverflow == 0 ? 0 : travel * scroll / contentOverflow;
        g.fill(x, top0 + offset, x + 2, top0 + offset + thumb, theme.divider);
    }

    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Lets the edit boxes registered with addWidget take the click first.
        if (super.mouseClicked(mx, my, button)) return true;

        // A clickable hovered map cell takes precedence over the buttons below the map.
        if (!settingsOpen && model != null && model.map != null) {
            if (hoveredCell >= 0 && hoveredCell < model.map.cells.size()) {
                PanelModel.Cell cell = model.map.cells.get(hoveredCell);
                if (cell.action != null) {
                    ClientPanelHandler.action(cell.action);
                    return true;
                }
            }
        }

        for (Hot hot : hots) {
            // Mouse coordinates are truncated to whole pixels to match the integer rectangles.
            if (!hot.contains((int) mx, (int) my)) continue;
            // Nav hots sit outside the content clip, so only content hots are limited to the
            // clip's heights.
            if (hot.kind != Hot.Kind.NAV && !inContentClip(my)) continue;
            switch (hot.kind) {
                case NAV:
                    // Settings are a local page: no request is made, only a rebuild. Any other
                    // entry closes settings and asks for that page, carrying the current zoom and
                    // targeting.
                    if ("settings".equals(hot.nav.id)) {
                        settingsOpen = true;
                        scroll = 0;
                        rebuild();
                    } else {
                        settingsOpen = false;
                        ClientPanelHandler.request(hot.nav.id, zoom(), targeting());
                    }
                    return true;
                case BAR:
                case ROW:
                    if (hot.widget.enabled && hot.widget.action != null) {
                        activate(hot.widget.action);
                    }
                    // A click on a disabled bar or actionless row is still consumed, so nothing
                    // behind it reacts.
                    return true;
                case CONTROL:
                    activate(hot.action);
                    return true;
                default:
                    // Labels also swallow the click.
                    return true;
            }
        }
        return false;
    }

    /**
     * Actions starting with "!" change local settings and rebuild; ones starting with "@" request
     * a page, zoom or targeting change or close the screen; anything else goes to the server after
     * resolve fills in field values.
     */
    private void activate(String action) {
        if (action == null) return;
        if (action.startsWith("!theme:")) {
            // The index follows the seven-character "!theme:" prefix, as written by
            // settingsWidgets.
            Theme.select(Integer.parseInt(action.substring(7)));
            rebuild();
            return;
        }
        if (action.startsWith("@page:")) {
            settingsOpen = false;
            ClientPanelHandler.request(action.substring(6), zoom(), targeting());
            return;
        }
        switch (action) {
            case "!map3d":
                Theme.toggleMap3d();
                rebuild();
                break;
            case "!relief":
                Theme.cycleRelief();
                rebuild();
                break;
            case "@zoom:+":
                // Zoom requests re-ask for the current page; the new model's zoom arrives through
                // update().
                ClientPanelHandler.request(model.page, zoom() + 1, targeting());
                break;
            case "@zoom:-":
                ClientPanelHandler.request(model.page, zoom() - 1, targeting());
                break;
            case "@targeting":
                ClientPanelHandler.request(model.page, zoom(), !targeting());
                break;
            case "@close":
                onClose();
                break;
            default:
                ClientPanelHandler.action(resolve(action));
                break;
        }
    }

    /** Replaces {fieldId} and {fieldId>>4} with the current contents of that field. */
    private String resolve(String action) {
        String result = action;
        for (Map.Entry<String, EditBox> entry : fields.entrySet()) {
            String value = entry.getValue().getValue().trim();
            String cell = value;
            try {
                int blocks = Integer.parseInt(value);
                cell = String.valueOf(blocks >> 4);
            } catch (NumberFormatException ignored) {
                // Not a number, use it as typed.
            }
            // The ">>4" form is replaced first; both placeholders share the same id prefix.
            result = result.replace("{" + entry.getKey() + ">>4}", cell);
            result = result.replace("{" + entry.getKey() + "}", value);
        }
        return result;
    }

    private int zoom() {
        // Pages without a map fall back to zoom 1.
        return model != null && model.map != null ? model.map.zoom : 1;
    }

    private boolean targeting() {
        return model != null && model.map != null && model.map.targeting;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double deltaX, double deltaY) {
        if (!settingsOpen && model != null && model.map != null) {
            // On a map the wheel zooms: scrolling up zooms in by one step, down zooms out.
            ClientPanelHandler.request(model.page, zoom() + (deltaY > 0 ? -1 : 1), targeting());
            return true;
        }
        if (contentOverflow > 0) {
            // Each wheel notch moves 12 pixels, clamped to 0..contentOverflow, followed by a
            // rebuild since layout positions carry the scroll.
            scroll = Math.max(0, Math.min(contentOverflow, scroll - (int) (deltaY * 12)));
            rebuild();
            return true;
        }
        return super.mouseScrolled(mx, my, deltaX, deltaY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (model == null || settingsOpen) return;
        // Re-requests the page every 20 ticks, about once a second, but not while an edit box has
        // focus, because the resulting rebuild would replace that box.
        if (++ticks % 20 == 0 && !(getFocused() instanceof EditBox)) {
            ClientPanelHandler.request(model.page, zoom(), targeting());
        }
    }

    private String trim(String s, int maxPx) {
        // Text over the limit is cut to fit the limit less 6 pixels, but at least 8, before "..."
        // is added.
        if (font.width(s) <= maxPx) return s;
        return font.plainSubstrByWidth(s, Math.max(8, maxPx - 6)) + "...";
    }
}

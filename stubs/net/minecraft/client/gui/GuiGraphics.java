// Stand-in for the host's net.minecraft.client.gui.GuiGraphics: draws nothing, keeps the text and filled boxes of a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** A line of text at its left edge and top. */
    public record Text(int x, int y, int color, String text) {}

    /** A filled box, right and bottom exclusive. */
    public record Box(int x1, int y1, int x2, int y2, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Box> boxes = new ArrayList<>();
    private int[] scissor;

    /** Launcher-facing: forgets the last frame. */
    public void newFrame() {
        texts.clear();
        boxes.clear();
        scissor = null;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int ax = Math.min(x1, x2), ay = Math.min(y1, y2), bx = Math.max(x1, x2), by = Math.max(y1, y2);
        // What lies outside the scissor area would not reach the screen.
        if (scissor != null) {
            ax = Math.max(ax, scissor[0]); ay = Math.max(ay, scissor[1]);
            bx = Math.min(bx, scissor[2]); by = Math.min(by, scissor[3]);
        }
        if (ax < bx && ay < by) boxes.add(new Box(ax, ay, bx, by, color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        boolean shown = scissor == null || x < scissor[2] && y < scissor[3]
            && x + font.width(text) > scissor[0] && y + font.lineHeight > scissor[1];
        if (shown && text != null && !text.isEmpty()) texts.add(new Text(x, y, color, text));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws the lines in a box beside the mouse. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int[] kept = scissor;
        scissor = null;
        int x = mouseX + 12, y = mouseY - 12;
        for (Component line : lines) {
            drawString(font, line.getString(), x, y, 0xFFFFFFFF, true);
            y += font.lineHeight + 1;
        }
        scissor = kept;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }
}

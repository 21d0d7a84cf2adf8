// Stand-in for the host's net.minecraft.client.gui.components.EditBox: a one-line text field, typed into at its end.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Typing only appends and backspace only trims the end here; the host's EditBox edits at a cursor
 * and handles more keys.
 */
public class EditBox implements GuiEventListener {
    private final Font font;
    private final int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private boolean focused;
    public boolean visible = true;

    /**
     * The message is dropped; the host's widget keeps it.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        return visible && mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Control characters and the formatting sign are never typed into text.
        if (!visible || !focused || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !focused || keyCode != InputConstants.KEY_BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        g.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // The hint shows only while the box is empty and not being typed into.
        boolean showHint = value.isEmpty() && !focused && hint != null;
        // The value is drawn whole; the host's box scrolls it to fit.
        g.drawString(font, showHint ? hint.getString() : value + (focused ? "_" : ""),
            x + 4, y + (height - 8) / 2, showHint ? 0xFF707070 : 0xFFE0E0E0, true);
    }
}

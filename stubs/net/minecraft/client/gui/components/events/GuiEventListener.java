// Stand-in for the host's net.minecraft.client.gui.components.events.GuiEventListener: something on a screen that takes input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}

// Stand-in for the host's net.minecraft.client.Minecraft: the one game client, its player, font, screen and keys.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The window in GUI pixels: 1920 x 1080 at GUI scale 4. */
    private static final int WIDTH = 480, HEIGHT = 270;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    /** The key mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** The frame last drawn by render(). */
    public final GuiGraphics gui = new GuiGraphics();
    private int mouseX, mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Replaces the open screen (null closes it); the new one is sized and laid out. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** Launcher-facing: one client tick, the open screen's first. */
    public void tick() {
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Launcher-facing: draws the open screen once, with the mouse where it last was. */
    public GuiGraphics render() {
        gui.newFrame();
        if (screen != null) screen.render(gui, mouseX, mouseY, 0F);
        return gui;
    }

    /** Launcher-facing: moves the mouse to x, y (a frame is drawn there) and left-clicks. */
    public boolean click(int x, int y) {
        mouseX = x;
        mouseY = y;
        render();
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    /** Launcher-facing: types each character to the screen, which hands it to the focused box. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    /** Launcher-facing: presses a key (InputConstants codes) on the open screen. */
    public boolean key(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }

    /** Launcher-facing: closes the open screen as the Escape key does. */
    public void close() {
        if (screen != null) screen.onClose();
    }
}

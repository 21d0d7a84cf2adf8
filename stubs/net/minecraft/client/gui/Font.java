// Stand-in for the host's net.minecraft.client.gui.Font: measures text as a fixed-width face.
package net.minecraft.client.gui;

public class Font {
    /** Every character is this many pixels wide, spacing included. */
    private static final int CHAR_W = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_W;
    }

    /** The longest leading part of text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_W)));
    }
}

// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants: key codes and key kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {}

    /** Where a key code comes from. */
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}

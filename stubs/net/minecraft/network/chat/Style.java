// Stand-in for the host's net.minecraft.network.chat.Style: an immutable colour, format flags and click/hover events.
package net.minecraft.network.chat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, new EnumMap<>(ChatFormatting.class), null, null);

    private final ChatFormatting color;
    /** Format codes set on or off here; an absent one is inherited. */
    private final EnumMap<ChatFormatting, Boolean> flags;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, EnumMap<ChatFormatting, Boolean> flags, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.flags = flags;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color != null && color.isColor() ? color : null, flags, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean italic) {
        return withFlag(ChatFormatting.ITALIC, italic);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, flags, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, flags, clickEvent, event);
    }

    /** A colour replaces the colour, a format code turns its flag on, reset clears everything. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? withColor(format) : withFlag(format, true);
    }

    private Style withFlag(ChatFormatting flag, Boolean on) {
        EnumMap<ChatFormatting, Boolean> copy = new EnumMap<>(flags);
        if (on == null) copy.remove(flag);
        else copy.put(flag, on);
        return new Style(color, copy, clickEvent, hoverEvent);
    }
}

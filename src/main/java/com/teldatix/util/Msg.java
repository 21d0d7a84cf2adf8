/*
 * Builds styled chat components for the mod and sends them to players or command sources. Status
 * lines share a dark-gray and aqua "[CIS] " prefix and differ only in the colour of their text.
 * The field and header helpers lay out list-style output, and hoverText, suggest and run attach
 * hover or click behaviour to an existing component. The send helpers wrap command feedback,
 * system chat and the action bar.
 */
package com.teldatix.util;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class Msg {

    private Msg() {
    }

    public static final ChatFormatting ACCENT = ChatFormatting.AQUA;

    /**
     * Each call builds a fresh prefix, so appending to one returned component does not alter
     * another message.
     */
    public static MutableComponent prefix() {
        return Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("CIS").withStyle(ACCENT))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY));
    }

    public static MutableComponent info(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }

    public static MutableComponent good(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GREEN));
    }

    public static MutableComponent warn(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GOLD));
    }

    public static MutableComponent bad(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.RED));
    }

    /**
     * No prefix is added; the given styles are applied to the bare text.
     */
    public static MutableComponent raw(String text, ChatFormatting... styles) {
        return Component.literal(text).withStyle(styles);
    }

    /**
     * Produces " label: value" with the label dimmed and the value white, so field("Owner",
     * "North") reads " Owner: North".
     */
    public static MutableComponent field(String label, String value) {
        return Component.literal(" " + label + ": ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.WHITE));
    }

    public static MutableComponent field(String label, Component value) {
        return Component.literal(" " + label + ": ").withStyle(ChatFormatting.DARK_GRAY).append(value);
    }

    /**
     * The title sits between two struck-through runs of twenty spaces that render as horizontal
     * rules. The second rule is a copy, so the two siblings are separate objects.
     */
    public static MutableComponent header(String title) {
        MutableComponent rule = Component.literal("                    ").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH);
        return Component.empty().append(rule)
                .append(Component.literal(" " + title + " ").withStyle(ACCENT, ChatFormatting.BOLD))
                .append(rule.copy());
    }

    /**
     * Restyles the passed component and returns that same component, so anyone already holding it
     * sees the hover too.
     */
    public static MutableComponent hoverText(MutableComponent component, String hover) {
        return component.withStyle(style -> style
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(hover))));
    }

    /**
     * Clicking puts the command in the chat box for the player to edit, unlike run, which executes
     * it at once.
     */
    public static MutableComponent suggest(MutableComponent component, String command) {
        return component.withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command)));
    }

    public static MutableComponent run(MutableComponent component, String command) {
        return component.withStyle(style -> style
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /**
     * The false flag keeps the feedback to this source; okBroadcast passes true so the message is
     * also relayed to other operators.
     */
    public static void ok(CommandSourceStack source, Component component) {
        source.sendSuccess(() -> component, false);
    }

    public static void okBroadcast(CommandSourceStack source, Component component) {
        source.sendSuccess(() -> component, true);
    }

    public static void fail(CommandSourceStack source, Component component) {
        source.sendFailure(component);
    }

    public static void tell(ServerPlayer player, Component component) {
        player.sendSystemMessage(component);
    }

    /**
     * The true flag shows the text above the hotbar instead of in chat.
     */
    public static void actionBar(ServerPlayer player, Component component) {
        player.displayClientMessage(component, true);
    }
}

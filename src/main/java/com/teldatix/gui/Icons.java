package com.teldatix.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/** Small helpers for building labelled item icons. */
public final class Icons {
    private Icons() {
    }

    /** An icon with a colored name and gray lore lines. */
    public static ItemStack button(ItemLike item, String name, ChatFormatting color, String... lore) {
        // Names built this way are always bold.
        return button(item, Component.literal(name).withStyle(color, ChatFormatting.BOLD), lore);
    }

    public static ItemStack button(ItemLike item, MutableComponent name, String... lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, plain(name));
        // When no lore lines are given, no lore is set. The List overload always sets it, even
        // when the list is empty.
        if (lore.length > 0) {
            List<Component> lines = new ArrayList<>(lore.length);
            for (String line : lore) {
                lines.add(plain(Component.literal(line).withStyle(ChatFormatting.GRAY)));
            }
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    public static ItemStack button(ItemLike item, MutableComponent name, List<Component> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, plain(name));
        List<Component> lines = new ArrayList<>(lore.size());
        for (Component line : lore) {
            // plain() restyles the component it is given, so a copy keeps the caller's lines
            // unchanged.
            lines.add(plain(line.copy()));
        }
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    /** Mark an icon as selected with a glint override. */
    public static ItemStack selected(ItemStack stack) {
        // Changes the given stack and returns that same stack.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, Boolean.TRUE);
        return stack;
    }

    /** A spacer pane used between the tab bar and the page content. */
    public static ItemStack divider() {
        ItemStack stack = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        // A single space makes hovering show a blank name instead of the item's own.
        stack.set(DataComponents.CUSTOM_NAME, plain(Component.literal(" ")));
        return stack;
    }

    /** A black filler pane with a blank name. */
    public static ItemStack filler() {
        ItemStack stack = new ItemStack(Items.BLACK_STAINED_GLASS_PANE);
        stack.set(DataComponents.CUSTOM_NAME, plain(Component.literal(" ")));
        return stack;
    }

    public static ItemStack label(ItemLike item, String name, String... lore) {
        // White and not bold, unlike button names.
        return button(item, Component.literal(name).withStyle(ChatFormatting.WHITE), lore);
    }

    /** Custom item names default to italic. This keeps them upright. */
    public static Component plain(MutableComponent component) {
        // Changes the given component and returns it.
        return component.withStyle(style -> style.withItalic(false));
    }
}

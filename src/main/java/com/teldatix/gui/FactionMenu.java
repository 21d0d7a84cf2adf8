/*
 * A six-row chest menu that shows one GuiPage at a time, draws its items into a private container
 * and binds click callbacks to slot numbers instead of letting items move. open builds a fresh
 * container and menu on each call, and render clears every slot and binding, draws the tab bar on
 * tab pages, then passes the menu to GuiPages.render for the content rows. Page changes, command
 * runs and feedback leave the current menu alone and schedule a new open on the server thread that
 * carries over zoom and targeting. Per-view state therefore lives only as long as one menu
 * instance, and only the opening player keeps it valid.
 */
package com.teldatix.gui;

import com.teldatix.model.Faction;
import com.teldatix.store.FactionStore;
import com.teldatix.util.Msg;
import com.teldatix.util.Outcome;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The single faction GUI.
 *
 * One chest inventory, six rows, used for every page. Switching page opens a
 * fresh menu drawn for that page.
 *
 * Layout:
 *   row 1   tab bar - one icon per top level page
 *   row 2   divider below the tab bar
 *   rows 3-6  page content
 */
public final class FactionMenu extends ChestMenu {

    /**
     * ROWS * 9 gives 54 slots. CONTENT_START is 18, the first slot of row three, after tab slots
     * 0-8 and divider slots 9-17.
     */
    public static final int ROWS = 6;
    public static final int SIZE = ROWS * 9;
    public static final int CONTENT_START = 18;

    private final ServerPlayer viewer;
    private final SimpleContainer display;
    /**
     * Maps a slot number to its click callback. Slots with no entry ignore clicks, and render
     * empties the map before redrawing.
     */
    private final Map<Integer, Consumer<FactionMenu>> actions = new HashMap<>();
    private final GuiPage page;
    /**
     * Optional argument for the page, which may be null. It is passed through unchanged when the
     * page reopens.
     */
    private final String target;
    private int zoom;
    private boolean targeting;
    /**
     * The button of the most recent click that hit a bound slot, read by rightClicked while that
     * callback runs.
     */
    private int lastButton;

    private FactionMenu(int id, Inventory inventory, SimpleContainer display, ServerPlayer viewer,
                        GuiPage page, String target, int zoom, boolean targeting) {
        super(MenuType.GENERIC_9x6, id, inventory, display, ROWS);
        this.viewer = viewer;
        this.display = display;
        this.page = page;
        this.target = target;
        // Only the lower bound is applied here, so 0 or a negative zoom becomes 1. The upper bound
        // of 8 comes from setZoom.
        this.zoom = Math.max(1, zoom);
        this.targeting = targeting;
    }

    /** Open the menu on a page for a player. */
    public static void open(ServerPlayer player, GuiPage page) {
        // The shorter overloads open with no target, zoom 1 and targeting off.
        open(player, page, null, 1, false);
    }

    public static void open(ServerPlayer player, GuiPage page, String target) {
        open(player, page, target, 1, false);
    }

    public static void open(ServerPlayer player, GuiPage page, String target, int zoom, boolean targeting) {
        // A new container is made for every open, and the provider lambda captures it so the menu
        // built for the player draws into it.
        SimpleContainer display = new SimpleContainer(SIZE);
        player.openMenu(new SimpleMenuProvider((id, inventory, who) -> {
            FactionMenu menu = new FactionMenu(id, inventory, display, player, page, target, zoom, targeting);
            // Drawn before being returned so the menu already has its items and bindings when the
            // screen is sent.
            menu.render();
            return menu;
        }, title(page)));
    }

    private static MutableComponent title(GuiPage page) {
        return Component.literal("CIS FACTIONS")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                .append(Component.literal("  " + page.display()).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD));
    }

    /** Build the inventory from scratch for the current page. */
    public void render() {
        // Bindings and all 54 slots are wiped first, so nothing from an earlier draw survives a
        // redraw.
        actions.clear();
        for (int slot = 0; slot < SIZE; slot++) {
            display.setItem(slot, ItemStack.EMPTY);
        }
        // Sub pages skip this, which leaves rows one and two to GuiPages.render.
        if (page.inTabBar()) {
            drawTabs();
        }
        GuiPages.render(this);
        // Pushes the redrawn slot contents to the client.
        broadcastChanges();
    }

    private void drawTabs() {
        GuiPage[] tabs = GuiPage.tabs();
        // Row one holds at most nine icons, so any tab past the ninth would not be drawn.
        for (int index = 0; index < tabs.length && index < 9; index++) {
            GuiPage tab = tabs[index];
            ItemStack icon = Icons.button(tab.icon(),
                    Component.literal(tab.display()).withStyle(tab == page ? tab.accent() : ChatFormatting.WHITE, ChatFormatting.BOLD),
                    tab == page ? "You are here" : "Click to open");
            // The current page's tab gets a glint and its accent color. The other tabs stay white.
            if (tab == page) {
                Icons.selected(icon);
            }
            set(index, icon, menu -> menu.go(tab));
        }
        // Slots 9 to 17 get divider panes with a null action, so clicking them does nothing.
        for (int slot = 9; slot < CONTENT_START; slot++) {
            set(slot, Icons.divider(), null);
        }
    }

    /** Place an item and bind a click action to a slot. */
    public void set(int slot, ItemStack stack, Consumer<FactionMenu> action) {
        // Slots outside 0-53 are silently dropped. For example, contentSlot(40) is 58 and is
        // ignored.
        if (slot < 0 || slot >= SIZE) {
            return;
        }
        display.setItem(slot, stack);
        // A null action clears any earlier binding, so a slot redrawn as plain decoration stops
        // responding.
        if (action == null) {
            actions.remove(slot);
        } else {
            actions.put(slot, action);
        }
    }

    /** Convenience: place into the content area using a 0 based index. */
    public int contentSlot(int index) {
        // Index 0 maps to slot 18 and index 35 to slot 53, the last one. Higher indexes fall
        // outside the menu and set drops them.
        return CONTENT_START + index;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks on slot ids of 54 and up (the player's own inventory) and on negative ids are
        // ignored. Because super is never called, no item is picked up or moved anywhere.
        if (slotId < 0 || slotId >= SIZE) {
            return;
        }
        Consumer<FactionMenu> action = actions.get(slotId);
        if (action != null) {
            // Stored before the callback runs so the callback can ask rightClicked which button
            // was used.
            lastButton = button;
            action.accept(this);
        }
    }

    /** True when the last click used the right mouse button. */
    public boolean rightClicked() {
        // Compares the stored click button with 1.
        return lastButton == 1;
    }

    /** Shift clicking moves nothing in this menu. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY means shift-clicking moves nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the ServerPlayer this menu was built for counts as a valid user.
        return player == viewer;
    }

    // ---------------------------------------------------------------- Actions

    public void go(GuiPage next) {
        go(next, null);
    }

    /** Switch page, handing the open over to the server. */
    public void go(GuiPage next, String nextTarget) {
        // The fields are copied so the scheduled open uses the values from the time of the call.
        // The new menu opens in a later server task, after this click has finished.
        int savedZoom = zoom;
        boolean savedTargeting = targeting;
        viewer.getServer().execute(() -> open(viewer, next, nextTarget, savedZoom, savedTargeting));
    }

    public void reopen() {
        go(page, target);
    }

    /** Run a command as the viewer, then return to this page. */
    public void run(String command) {
        // Strips one leading slash, so "/f list" becomes "f list".
        String clean = command.startsWith("/") ? command.substring(1) : command;
        int savedZoom = zoom;
        boolean savedTargeting = targeting;
        viewer.getServer().execute(() -> {
            // Runs with the viewer's own command source, so the viewer's permissions apply. The
            // same page then reopens with the saved zoom and targeting.
            viewer.getServer().getCommands().performPrefixedCommand(viewer.createCommandSourceStack(), clean);
            open(viewer, page, target, savedZoom, savedTargeting);
        });
    }

    /**
     * Close the screen and hand the player a clickable suggestion for a
     * freehand command.
     */
    public void prompt(String command, String help) {
        viewer.getServer().execute(() -> {
            // The screen is closed before the chat lines are sent so the player can see and click
            // the suggestion.
            viewer.closeContainer();
            Msg.tell(viewer, Msg.info(help));
            Msg.tell(viewer, Msg.suggest(Component.literal("  " + command).withStyle(ChatFormatting.AQUA), command));
        });
    }

    /** Report a command result and return. */
    public void feedback(Outcome outcome) {
        // The message is sent right away, and reopen then schedules a fresh draw of the same page
        // and target.
        Msg.tell(viewer, outcome.ok() ? Msg.good(outcome.message()) : Msg.bad(outcome.message()));
        reopen();
    }

    // ---------------------------------------------------------------- Access

    public ServerPlayer viewer() {
        return viewer;
    }

    public GuiPage page() {
        return page;
    }

    public String target() {
        return target;
    }

    public int zoom() {
        return zoom;
    }

    public void setZoom(int value) {
        // Clamps to the range 1 to 8. For example, 12 becomes 8 and 0 becomes 1.
        this.zoom = Math.max(1, Math.min(8, value));
    }

    public boolean targeting() {
        return targeting;
    }

    public void toggleTargeting() {
        this.targeting = !targeting;
    }

    public FactionStore store() {
        return FactionStore.get();
    }

    public Faction faction() {
        FactionStore store = store();
        // Null when the store is not loaded. Otherwise the result is whatever the store maps the
        // viewer's UUID to.
        return store == null ? null : store.factionOf(viewer.getUUID());
    }
}

/*
 * Keeps the latest panel model sent by the server and decides whether a sync opens the panel
 * screen. Outgoing calls send request or action packets. requestOpen also arms a flag so that the
 * next sync opens the screen. accept parses the sync's JSON and caches it. It then refreshes an
 * open PanelScreen in place, or opens a new one if the sync asks or the flag is armed. Otherwise
 * the model is only cached. All state is static, and TeldaTixClient calls clear() whenever there
 * is no player.
 */
package com.teldatix.client;

import com.teldatix.net.CisNetwork;
import com.teldatix.panel.PanelModel;
import com.google.gson.Gson;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client receiver for panel syncs; opens or refreshes the panel screen. */
public final class ClientPanelHandler {
    private static final Gson GSON = new Gson();
    /**
     * This is the last successfully parsed model. It is null before the first sync and after
     * clear().
     */
    private static PanelModel current;
    /**
     * Set by requestOpen. Cleared when a sync opens the screen or reaches the open one, or on
     * clear().
     */
    private static boolean openOnArrival;

    private ClientPanelHandler() {}

    public static void requestOpen(String page, int zoom, boolean targeting) {
        openOnArrival = true;
        PacketDistributor.sendToServer(new CisNetwork.PanelRequest(page, zoom, targeting));
    }

    /**
     * Unlike requestOpen, this does not arm openOnArrival, so the reply refreshes an open screen
     * but never opens a closed one.
     */
    public static void request(String page, int zoom, boolean targeting) {
        PacketDistributor.sendToServer(new CisNetwork.PanelRequest(page, zoom, targeting));
    }

    public static void action(String op) {
        PacketDistributor.sendToServer(new CisNetwork.PanelAction(op));
    }

    public static void accept(CisNetwork.PanelSync sync) {
        PanelModel model;
        try {
            // Malformed JSON is dropped. The cache and the armed flag are left as they were, so a
            // later valid sync can still open the screen.
            model = GSON.fromJson(sync.json(), PanelModel.class);
        } catch (Exception e) {
            return;
        }
        // Gson returns null for empty input, which is ignored in the same way.
        if (model == null) return;
        current = model;

        Minecraft client = Minecraft.getInstance();
        Screen screen = client.screen;
        if (screen instanceof PanelScreen panel) {
            openOnArrival = false;
            panel.update(model);
        } else if (sync.open() || openOnArrival) {
            openOnArrival = false;
            client.setScreen(new PanelScreen(model));
        }
    }

    public static PanelModel current() { return current; }

    public static void clear() {
        current = null;
        openOnArrival = false;
    }
}

/*
 * Client-only setup, called from the mod constructor, loads the theme, registers the panel key (K
 * by default) and hooks a per-tick handler. While no player exists, each tick resets the handshake
 * flag and clears the cached panel state. Once a player appears, one ClientHello is sent per world
 * join. Each press of the key then requests the overview page, but only when no screen is showing.
 */
package com.teldatix.client;

import com.teldatix.net.CisNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-only wiring: key binding, server handshake and panel opening.
 */
public final class TeldaTixClient {
    public static final String CATEGORY = "key.categories.teldatix";

    public static final KeyMapping OPEN_PANEL = new KeyMapping(
            "key.teldatix.panel", InputConstants.Type.KEYSYM,
            InputConstants.KEY_K, CATEGORY);

    /**
     * This is true once ClientHello has been sent for the current world, and it is reset whenever
     * the player is absent.
     */
    private static boolean helloSent;

    private TeldaTixClient() {}

    public static void init(IEventBus modBus) {
        Theme.load();
        modBus.addListener(TeldaTixClient::registerKeys);
        NeoForge.EVENT_BUS.addListener(TeldaTixClient::onClientTick);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PANEL);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            // Leaving a world resets the handshake and the cached panel state.
            helloSent = false;
            ClientPanelHandler.clear();
            return;
        }

        if (!helloSent) {
            helloSent = true;
            PacketDistributor.sendToServer(new CisNetwork.ClientHello("1"));
        }

        // The loop drains every queued press in the same tick. Presses made while any screen is
        // open are consumed and discarded.
        while (OPEN_PANEL.consumeClick()) {
            if (client.screen == null) {
                // The sync we get back opens the screen itself.
                ClientPanelHandler.requestOpen("overview", 1, false);
            }
        }
    }
}

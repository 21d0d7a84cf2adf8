/*
 * The mod's entry point wires its listeners onto the mod event bus and the game event bus.
 * Client-only setup runs only when the game is running as a client. When the dispatcher is built,
 * each command group registers itself on it. On each server start the config is loaded before
 * FactionStore is bootstrapped, and on stop the store is shut down.
 */
package com.teldatix;

import com.teldatix.client.TeldaTixClient;
import com.teldatix.command.AdminCommands;
import com.teldatix.command.ChatCommands;
import com.teldatix.command.FactionCommands;
import com.teldatix.command.IdCommands;
import com.teldatix.command.JobCommands;
import com.teldatix.command.JobSiteCommands;
import com.teldatix.command.PassportCommands;
import com.teldatix.config.CisConfig;
import com.teldatix.net.CisNetwork;
import com.teldatix.protect.MobSpawnGuard;
import com.teldatix.protect.ProtectionEvents;
import com.teldatix.protect.TerritoryTracker;
import com.teldatix.store.FactionStore;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod("teldatix")
public final class TeldaTix {
    public static final String MOD_ID = "teldatix";
    public static final Logger LOG = LogUtils.getLogger();

    public TeldaTix(IEventBus modBus, ModContainer container) {
        modBus.addListener(CisNetwork::register);
        // This keeps the key-binding and tick wiring in TeldaTixClient, which uses client-only
        // classes, off dedicated servers.
        if (FMLEnvironment.dist.isClient()) {
            TeldaTixClient.init(modBus);
        }

        // Registering this instance is what lets the @SubscribeEvent methods below receive the
        // command-registration and server lifecycle events.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new ProtectionEvents());
        NeoForge.EVENT_BUS.register(new TerritoryTracker());
        NeoForge.EVENT_BUS.register(new MobSpawnGuard());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        FactionCommands.register(event.getDispatcher());
        JobCommands.register(event.getDispatcher());
        JobSiteCommands.register(event.getDispatcher());
        IdCommands.register(event.getDispatcher());
        PassportCommands.register(event.getDispatcher());
        AdminCommands.register(event.getDispatcher());
        ChatCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // ServerStartingEvent fires every time a server starts, including each integrated
        // single-player world, so config and store are set up again per world.
        CisConfig.load();
        FactionStore.bootstrap(event.getServer());
        LOG.info("CIS Factions ready");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FactionStore.shutdown();
    }
}

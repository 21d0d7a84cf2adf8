// Stand-in for the host's net.neoforged.neoforge.common.NeoForge: only what the mod calls, enough to compile and run it.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: server, player, level and tick events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}

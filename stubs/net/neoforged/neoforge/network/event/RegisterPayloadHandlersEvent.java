// Stand-in for the host's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: where mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {

    public RegisterPayloadHandlersEvent() {
    }

    /** One process, one version: the version is not compared. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}

// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: adds key mappings to the client.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping mapping) {
        Minecraft.getInstance().keyMappings.add(mapping);
    }
}

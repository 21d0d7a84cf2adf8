// Stand-in for the host's net.neoforged.neoforge.network.PacketDistributor: sends payloads between the in-process client and server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The one player whose game runs the mod's client side; null when none has joined. */
    private static ServerPlayer localClient;

    private PacketDistributor() {
    }

    /** Launcher-facing: names the player whose game has the mod's client side. */
    public static void setLocalClient(ServerPlayer player) {
        localClient = player;
    }

    /** From the local client to the server, as the local client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localClient;
        if (sender != null) PayloadRegistrar.deliver(payload, true, () -> sender);
    }

    /** To one player's client; only the local client has one, so others' payloads are dropped. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != null && localClient != null && player.getUUID().equals(localClient.getUUID())) {
            PayloadRegistrar.deliver(payload, false, () -> Minecraft.getInstance().player);
        }
    }
}

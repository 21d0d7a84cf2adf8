// Stand-in for the host's net.minecraft.client.player.LocalPlayer: the client's own player, wrapping the server's copy of it.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Same profile (uuid and name) and position as the server's player, as one game sees itself. */
    public LocalPlayer(ServerPlayer server) {
        super(server.level(), server.getGameProfile());
        moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
    }
}

package com.teldatix.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Dimensions by id. Every claim, home and site is stored under the id this class gives, such as
 * minecraft:overworld.
 */
public final class Worlds {

    private Worlds() {
    }

    public static String dimensionId(Level level) {
        return level.dimension().location().toString();
    }

    /**
     * The loaded level with this id, or null when there is none, so a stored id that is malformed
     * or names a removed dimension is simply not found.
     */
    public static ServerLevel level(MinecraftServer server, String dimensionId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (dimensionId(level).equals(dimensionId)) return level;
        }
        return null;
    }

    /** Works across dimensions as well as within one. */
    public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z,
                                float yaw, float pitch) {
        player.teleportTo(level, x, y, z, yaw, pitch);
    }
}

// Stand-in for the host's net.neoforged.fml.loading.FMLEnvironment: only what the mod calls, enough to compile and run it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side this game runs as; the launcher may set it before building the mod. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}

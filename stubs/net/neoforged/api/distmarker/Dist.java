// Stand-in for the host's net.neoforged.api.distmarker.Dist: only what the mod calls, enough to compile and run it.
package net.neoforged.api.distmarker;

/** The physical side: a game client (with its integrated server) or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}

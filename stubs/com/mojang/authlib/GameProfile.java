// Stand-in for the host's com.mojang.authlib.GameProfile: only what the mod calls, enough to compile and run it.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account identity: uuid and name. */
public final class GameProfile {

    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

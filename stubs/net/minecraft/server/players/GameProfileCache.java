// Stand-in for the host's net.minecraft.server.players.GameProfileCache: every profile that ever joined, kept in a file.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/**
 * Keeps "uuid name" text lines without expiry, unlike Minecraft's JSON cache, whose entries
 * expire.
 */
public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** Loads the "uuid name" lines of the file, when it exists. */
    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    String[] part = line.split(" ");
                    if (part.length == 2) {
                        put(new GameProfile(UUID.fromString(part[0]), part[1]));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void put(GameProfile profile) {
        byName.values().removeIf(p -> p.getId().equals(profile.getId()));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public void add(GameProfile profile) {
        put(profile);
        StringBuilder out = new StringBuilder();
        for (GameProfile p : byName.values()) {
            out.append(p.getId()).append(' ').append(p.getName()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The profile with a name, ignoring case. */
    public Optional<GameProfile> get(String name) {
        // Only checks the cache; Minecraft's get can ask the profile service about an unknown
        // name.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID uuid) {
        return byName.values().stream().filter(p -> p.getId().equals(uuid)).findFirst();
    }
}

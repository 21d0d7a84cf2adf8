// Stand-in for the host's net.minecraft.server.MinecraftServer: players, levels, scoreboard, commands and a task queue over a world folder.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    /** Every message sent to the server console, in order. */
    public final List<Component> consoleLog = new ArrayList<>();
    private final Path worldDir;
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        Path parent = worldDir.toAbsolutePath().getParent();
        this.profileCache = new GameProfileCache((parent == null ? worldDir : parent).resolve("usercache.txt"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key.location().toString(), new ServerLevel(this, key));
        }
    }

    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension.location().toString());
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /** Queues a task; it runs in {@link #runPendingTasks}, after the current action. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, and those they queue, in order. */
    public void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void sendSystemMessage(Component message) {
        consoleLog.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    /** Writes every level's blocks to the world folder. */
    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        return true;
    }

    /**
     * Logs a player in at the overworld spawn (for the launcher and tests; the caller posts the
     * login event). A name seen before keeps its uuid; a new one gets the offline-mode uuid.
     */
    public ServerPlayer addPlayer(String name, boolean op) {
        GameProfile profile = profileCache.get(name).orElseGet(() -> new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        profileCache.add(profile);
        if (op) {
            playerList.op(profile);
        } else {
            playerList.deop(profile);
        }
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, profile);
        player.moveTo(0.5, level.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5, 0.0f, 0.0f);
        level.addFreshEntity(player);
        playerList.getPlayers().add(player);
        return player;
    }

    /** Logs a player out (the caller posts the logout event). */
    public void removePlayer(ServerPlayer player) {
        player.closeContainer();
        playerList.getPlayers().remove(player);
        player.discard();
    }
}

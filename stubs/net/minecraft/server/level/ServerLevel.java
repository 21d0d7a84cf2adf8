// Stand-in for the host's net.minecraft.server.level.ServerLevel: a server dimension whose set blocks are saved in the world folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path blockFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        this.blockFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("blocks_" + dimension.location().getPath() + ".txt");
        // Reads back the blocks written by save when the level is built; Minecraft instead loads
        // chunks from region files as they are needed.
        try {
            if (Files.exists(blockFile)) {
                for (String line : Files.readAllLines(blockFile)) {
                    String[] part = line.split(" ");
                    BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(part[3])).defaultBlockState();
                    setBlock(new BlockPos(Integer.parseInt(part[0]), Integer.parseInt(part[1]),
                            Integer.parseInt(part[2])), state, 3);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Writes the blocks set in this level, one "x y z id" a line. */
    public void save() {
        // Writes each set block as a plain text line, not as chunk data in region files like
        // Minecraft.
        List<String> lines = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            lines.add(p.getX() + " " + p.getY() + " " + p.getZ() + " "
                    + BuiltInRegistries.BLOCK.getKey(e.getValue().getBlock()));
        }
        try {
            Files.createDirectories(blockFile.getParent());
            Files.write(blockFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

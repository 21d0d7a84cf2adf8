// Stand-in for the host's net.minecraft.world.level.Level: a dimension's blocks, block entities and entities over a flat world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** The flat world: grass at this height over stone down to the floor, air above. */
    private static final int GROUND_TOP = 63;

    private final ResourceKey<Level> dimension;
    /** Blocks set since the world was made; every other position is the flat world's. */
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    protected static BlockState block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(path)).defaultBlockState();
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract MinecraftServer getServer();

    /**
     * This is fixed for every dimension here, while the game takes build limits from the dimension
     * type, so its Nether starts at 0.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        int y = pos.getY();
        if (y < getMinBuildHeight() || y > GROUND_TOP) {
            return block("air");
        }
        return block(y == GROUND_TOP ? "grass_block" : "stone");
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Sets a block; a chest, barrel or furnace gets an empty container block entity. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so no neighbour updates or client sync happen, and true
        // comes back even for an unchanged state, where the game returns false.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        BlockState old = getBlockState(pos);
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            String path = id == null ? "" : id.getPath();
            int size = path.endsWith("furnace") || path.equals("smoker") ? 3
                    : path.endsWith("chest") || path.equals("barrel") ? 27 : 0;
            if (size > 0) {
                BlockEntity entity = new BaseContainerBlockEntity(pos, state, size);
                entity.setLevel(this);
                blockEntities.put(pos, entity);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This always sets air and ignores isMoving, while the game leaves the block's fluid, such
        // as water in a waterlogged block.
        return setBlock(pos, block("air"), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The first free height above the topmost non-air block of a column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = GROUND_TOP;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                top = Math.max(top, pos.getY());
            }
        }
        for (int y = top; y >= getMinBuildHeight(); y--) {
            if (!isEmptyBlock(new BlockPos(x, y, z))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** The flat world has every chunk. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /**
     * This is always true here, while the game can refuse an entity and return false.
     */
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Entities in this level; one that was discarded or moved to another level drops out. */
    public List<Entity> getAllEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return entities;
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }
}

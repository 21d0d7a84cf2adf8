// Stand-in for the host's net.minecraft.world.entity.Entity: a thing with a place, a rotation and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Every entity gets a standing player's eye height here; in the game, eye height depends on
     * the entity type and pose.
     */
    public float getEyeHeight() {
        return 1.62f;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Turns the head towards a point (yaw 0 faces +z, pitch down is positive). */
    public void lookAt(double tx, double ty, double tz) {
        double dx = tx - x;
        double dy = ty - (y + getEyeHeight());
        double dz = tz - z;
        yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        xRot = (float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /** The first non-air block along the view ray within the distance, or a miss. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        // This walks the ray in 0.005-block steps and stops at any non-air cell, ignoring
        // partialTicks and hitFluids. The game clips against block shapes and can stop at fluids.
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        double eyeY = y + getEyeHeight();
        for (double t = 0; t <= distance; t += 0.005) {
            BlockPos pos = BlockPos.containing(x + dx * t, eyeY + dy * t, z + dz * t);
            if (!level.isEmptyBlock(pos)) {
                return new BlockHitResult(new Vec3(x + dx * t, eyeY + dy * t, z + dz * t), pos);
            }
        }
        Vec3 end = new Vec3(x + dx * distance, eyeY + dy * distance, z + dz * distance);
        return BlockHitResult.miss(end, BlockPos.containing(end.x, end.y, end.z));
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Takes the entity out of its level. */
    public void discard() {
        // This only sets the flag; unlike the game, nothing here tells the level to drop the
        // entity.
        removed = true;
    }
}

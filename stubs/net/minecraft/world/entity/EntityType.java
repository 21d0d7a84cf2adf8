// Stand-in for the host's net.minecraft.world.entity.EntityType: entity kinds by id, each able to make its entity.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();

    public static final EntityType<Player> PLAYER = new EntityType<>("player", null);
    /**
     * With no factory, create gives null here, while the game's item type builds an ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", null);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", ArmorStand::new);
    public static final EntityType<HangingEntity> ITEM_FRAME = new EntityType<>("item_frame", HangingEntity::new);
    public static final EntityType<HangingEntity> PAINTING = new EntityType<>("painting", HangingEntity::new);
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", Monster::new);
    public static final EntityType<Monster> SKELETON = new EntityType<>("skeleton", Monster::new);
    public static final EntityType<Monster> CREEPER = new EntityType<>("creeper", Monster::new);
    public static final EntityType<Monster> SPIDER = new EntityType<>("spider", Monster::new);
    /**
     * Passive kinds are plain Mob instances here, not the game's own Cow, Pig and other classes.
     */
    public static final EntityType<Mob> COW = new EntityType<>("cow", Mob::new);
    public static final EntityType<Mob> PIG = new EntityType<>("pig", Mob::new);
    public static final EntityType<Mob> SHEEP = new EntityType<>("sheep", Mob::new);
    public static final EntityType<Mob> CHICKEN = new EntityType<>("chicken", Mob::new);
    public static final EntityType<Mob> VILLAGER = new EntityType<>("villager", Mob::new);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String path, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = "minecraft:" + path;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    /** The kind with an id such as "minecraft:zombie" (the namespace may be left out). */
    public static Optional<EntityType<?>> byString(String id) {
        // Only the kinds declared in this stub can be found, unlike the game's full entity
        // registry.
        return Optional.ofNullable(BY_ID.get(id.contains(":") ? id : "minecraft:" + id));
    }

    /** A new entity of this kind, not yet added to the level; null for kinds made elsewhere. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return id;
    }
}

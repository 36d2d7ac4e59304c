package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in: a kind of entity with its size and factory. */
public class EntityType<T extends Entity> {
    /**
     * Entity puts eyes at 0.85 of the height, about 1.53 for players and 1.66 for zombies, where
     * the game uses 1.62 and 1.74.
     */
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, true);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, false);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, true);

    private final Factory<T> factory;
    private final float width;
    private final float height;
    private final boolean canSummon;

    private EntityType(Factory<T> factory, float width, float height, boolean canSummon) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.canSummon = canSummon;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, float width, float height, boolean canSummon) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, width, height, canSummon));
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public boolean canSummon() {
        return canSummon;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Component getDescription() {
        return Component.translatable(BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity"));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}

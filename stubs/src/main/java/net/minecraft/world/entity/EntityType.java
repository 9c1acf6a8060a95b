/* Stand-in for Minecraft's EntityType: a factory with a size and a registry key, written for this project's build. */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("player")));
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>createNothing(MobCategory.MISC).sized(0.25F, 0.25F)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("item")));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.key = key;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Null for a type that cannot be made this way. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Component getDescription() {
        Identifier id = key.location();
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * Builder.of drops the category in this stub, unlike Minecraft, which keeps it as the
         * type's MobCategory.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = new EntityDimensions(width, height);
            return this;
        }

        /**
         * The chunk count is ignored in this stub, unlike Minecraft, which stores it as the type's
         * tracking range.
         */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, dimensions, key);
        }
    }
}

/* Stand-in for NeoForge's deferred register: collects named suppliers and creates and registers them when the registry event for its registry fires, written for this project's build. */
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    protected final String namespace;
    private final List<Runnable> pending = new ArrayList<>();
    private Registry<T> target;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Entities createEntities(String namespace) {
        return new Entities(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, supplier, new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name)));
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H register(String name, Supplier<? extends I> supplier, H holder) {
        // An entry added after the registry event has fired just stays pending here, and a
        // repeated name is not refused; NeoForge throws in both cases.
        pending.add(() -> holder.bind(target.register(holder.getId(), supplier.get())));
        return holder;
    }

    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Binding to a second bus adds another listener here; NeoForge throws instead.
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) {
                target = (Registry<T>) event.getRegistry();
                pending.forEach(Runnable::run);
            }
        });
    }

    public static final class Entities extends DeferredRegister<EntityType<?>> {
        private Entities(String namespace) {
            super(Registries.ENTITY_TYPE, namespace);
        }
    }

    public static final class Items extends DeferredRegister<Item> {
        private Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return register(name, supplier, new DeferredItem<>(Identifier.fromNamespaceAndPath(namespace, name)));
        }
    }
}

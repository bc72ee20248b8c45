// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent: posted on the mod bus once per registry (see GameData); listeners add entries to it.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** The registry this event is for when its key is the given one, else null. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    /** Adds one entry when this event is for the given registry; the supplier is only called then. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        Registry<T> target = getRegistry(key);
        if (target != null) {
            Registry.register(target, name, valueSupplier.get());
        }
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        Registry<T> target = getRegistry(key);
        if (target != null) {
            consumer.accept(new RegisterHelper<T>() {
                @Override
                public void register(ResourceLocation name, T value) {
                    Registry.register(target, name, value);
                }

                @Override
                public void register(ResourceKey<T> valueKey, T value) {
                    Registry.register(target, valueKey.location(), value);
                }
            });
        }
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);

        default void register(String name, T value) {
            register(ResourceLocation.parse(name), value);
        }

        default void register(ResourceKey<T> key, T value) {
            register(key.location(), value);
        }
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a holder named by key whose value is looked up in its registry once that registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** The registered holder, found in the static registries (BuiltInRegistries.REGISTRY) or the running server's data registries. */
    @SuppressWarnings("unchecked")
    private Holder<R> find() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry == null) {
                // Unlike NeoForge, which looks only in BuiltInRegistries.REGISTRY, the stub falls
                // back to the running server's registries; a holder found there stays cached after
                // that server stops.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    registry = server.registryAccess().<R>registry(ResourceKey.createRegistryKey(key.registry())).orElse(null);
                }
            }
            if (registry != null) {
                holder = registry.getHolder(key).orElse(null);
            }
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        Holder<R> found = find();
        if (found == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) found.value();
    }

    @Override
    public T get() {
        return value();
    }

    /** Runs the action with the value when it is registered. */
    public void ifPresent(java.util.function.Consumer<? super T> action) {
        if (isBound()) action.accept(value());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        Holder<R> found = find();
        return found != null && found.isBound();
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return other == key;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> found = find();
        return found != null && found.is(tag);
    }

    @Override
    public boolean is(Holder<R> other) {
        return other != null && other.unwrapKey().map(k -> k == key).orElse(isBound() && value() == other.value());
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> found = find();
        return found == null ? Stream.empty() : found.tags();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}

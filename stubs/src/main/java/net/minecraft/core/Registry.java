// Stand-in for the host's net.minecraft.core.Registry: a keyed set of values with holders and a tag map (see MappedRegistry).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends Iterable<T>, IdMap<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    /** The set of holders bound to a tag, if the tag has been filled. */
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);

    /** Puts the given entries into the tag (the server fills tags this way). */
    void bindTag(TagKey<T> tag, Collection<ResourceKey<T>> members);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    default Stream<T> stream() {
        return holders().map(Holder::value);
    }

    default HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<T>() {
            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return self.holders();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return self.getHolder(key);
            }
        };
    }

    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registerAt(registry, id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <V> void registerAt(Registry<V> registry, ResourceLocation id, Object value) {
        registry.register(ResourceKey.create(registry.key(), id), (V) value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}

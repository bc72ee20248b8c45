// Stand-in for the host's net.minecraft.resources.RegistryOps: a data format's ops that also carry the server's registries, so a codec can turn an id into the registered value.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

/**
 * Only the methods below forward to the wrapped ops. Other DynamicOps methods keep their interface
 * defaults and reach the wrapped ops only through these, whereas the game's RegistryOps forwards
 * them directly.
 */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess registries;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return registries.registry(key);
    }

    /**
     * Holders of a registry written as their id; reading needs RegistryOps, which looks the id up
     * in its registries (an unknown id is an error).
     */
    public static <E> Codec<Holder<E>> holderCodec(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <O> DataResult<Pair<Holder<E>, O>> decode(DynamicOps<O> ops, O input) {
                if (!(ops instanceof RegistryOps<O> registryOps)) {
                    return DataResult.error(() -> "Can't read " + registryKey.location() + " entries without registries");
                }
                Optional<Registry<E>> registry = registryOps.registry(registryKey);
                if (registry.isEmpty()) return DataResult.error(() -> "Missing registry: " + registryKey.location());
                return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> registry.get().getHolder(pair.getFirst())
                        .<DataResult<Pair<Holder<E>, O>>>map(holder -> DataResult.success(Pair.of(holder, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + registryKey.location() + " entry: " + pair.getFirst())));
            }

            @Override
            public <O> DataResult<O> encode(Holder<E> input, DynamicOps<O> ops, O prefix) {
                return input.unwrapKey()
                        .map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered " + registryKey.location() + " entry: " + input));
            }
        };
    }

    // ---- the format itself, from the ops it wraps ----

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createNumeric(Number n) {
        return delegate.createNumeric(n);
    }

    @Override
    public T createString(String s) {
        return delegate.createString(s);
    }

    @Override
    public T createBoolean(boolean b) {
        return delegate.createBoolean(b);
    }

    @Override
    public T createList(Stream<T> items) {
        return delegate.createList(items);
    }

    @Override
    public T createMap(Stream<Pair<T, T>> entries) {
        return delegate.createMap(entries);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public DataResult<Stream<Pair<T, T>>> getMapValues(T input) {
        return delegate.getMapValues(input);
    }

    @Override
    public DataResult<MapLike<T>> getMap(T input) {
        return delegate.getMap(input);
    }

    @Override
    public DataResult<T> mergeToMap(T map, T key, T value) {
        return delegate.mergeToMap(map, key, value);
    }

    @Override
    public DataResult<T> mergeToList(T list, T value) {
        return delegate.mergeToList(list, value);
    }
}

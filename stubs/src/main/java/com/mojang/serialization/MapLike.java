// Stand-in for DataFixerUpper's com.mojang.serialization.MapLike: the entries of a map-shaped value, by key.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/**
 * DFU's MapLike is keyed by T; this stub only by String.
 */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<String, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Pair<String, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }
}

// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: how to build and read one data format
// (numbers, strings, booleans, lists and maps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number n);

    T createString(String s);

    T createBoolean(boolean b);

    T createList(Stream<T> items);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Adds a key and value to a map (or to empty). */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** Adds an element to a list (or to empty). */
    DataResult<T> mergeToList(T list, T value);

    default T createInt(int i) {
        return createNumeric(i);
    }

    default T createFloat(float f) {
        return createNumeric(f);
    }

    /**
     * Unlike DFU, whose MapLike is keyed by T, this drops every entry whose key does not read as a
     * string.
     */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<String, T> byKey = new LinkedHashMap<>();
            entries.forEach(p -> getStringValue(p.getFirst()).result().ifPresent(k -> byKey.put(k, p.getSecond())));
            return MapLike.forMap(byKey);
        });
    }

    /** The same data written in another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DFU's DynamicOps leaves convertTo to each format; this stub gives all formats one
        // generic walk through the getters.
        if (input == null || input.equals(empty())) return out.empty();
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return out.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(e -> convertTo(out, e)));
        }
        DataResult<Number> n = getNumberValue(input);
        if (n.isSuccess()) return out.createNumeric(n.getOrThrow());
        DataResult<Boolean> b = getBooleanValue(input);
        if (b.isSuccess()) return out.createBoolean(b.getOrThrow());
        DataResult<String> s = getStringValue(input);
        if (s.isSuccess()) return out.createString(s.getOrThrow());
        return out.empty();
    }
}

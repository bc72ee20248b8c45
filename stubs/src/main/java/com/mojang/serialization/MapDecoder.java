// Stand-in for DataFixerUpper's com.mojang.serialization.MapDecoder: reads a type from some fields of a map.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface MapDecoder<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    abstract class Implementation<A> implements MapDecoder<A> {
        public abstract <T> Stream<T> keys(DynamicOps<T> ops);
    }
}

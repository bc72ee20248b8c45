// Stand-in for DataFixerUpper's com.mojang.serialization.MapEncoder: writes a type as some fields of a map.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface MapEncoder<A> {
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    abstract class Implementation<A> implements MapEncoder<A> {
        public abstract <T> Stream<T> keys(DynamicOps<T> ops);
    }
}

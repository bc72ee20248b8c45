// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializer: how one kind of synced entity value is written, read and copied.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface EntityDataSerializer<T> {
    /** The codec; by default built from the older write/read pair (m_6856_/m_6709_) a serializer defines. */
    default StreamCodec<? super RegistryFriendlyByteBuf, T> codec() {
        return StreamCodec.of(this::m_6856_, this::m_6709_);
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    default T copy(T value) {
        return m_7020_(value);
    }

    static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return new EntityDataSerializer<>() {
            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, T> codec() {
                return codec;
            }
        };
    }

    // ---- SRG names of the older serializer methods, used by the mod's decompiled files ----

    /** Writes a value; a serializer made with a codec writes through that codec instead. */
    default void m_6856_(FriendlyByteBuf buf, T value) {
        throw new UnsupportedOperationException("This serializer writes through its codec");
    }

    default T m_6709_(FriendlyByteBuf buf) {
        throw new UnsupportedOperationException("This serializer reads through its codec");
    }

    default T m_7020_(T value) {
        return value;
    }
}

// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializers: the built-in serializers and the list of registered ones.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Only these eight serializers exist in this stub; the game also has serializers for other kinds
 * of value, such as components and item stacks.
 */
public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

    public static final EntityDataSerializer<Byte> BYTE = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Byte v) -> buf.writeByte(v), buf -> buf.readByte()));
    public static final EntityDataSerializer<Integer> INT = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Integer v) -> buf.writeVarInt(v), buf -> buf.readVarInt()));
    public static final EntityDataSerializer<Long> LONG = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Long v) -> buf.writeVarLong(v), buf -> buf.readVarLong()));
    public static final EntityDataSerializer<Float> FLOAT = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Float v) -> buf.writeFloat(v), buf -> buf.readFloat()));
    public static final EntityDataSerializer<String> STRING = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, String v) -> buf.writeUtf(v), buf -> buf.readUtf()));
    public static final EntityDataSerializer<Boolean> BOOLEAN = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Boolean v) -> buf.writeBoolean(v), buf -> buf.readBoolean()));
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, BlockPos v) -> buf.writeBlockPos(v), buf -> buf.readBlockPos()));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = register(StreamCodec.of(
            (RegistryFriendlyByteBuf buf, Optional<UUID> v) -> {
                buf.writeBoolean(v.isPresent());
                v.ifPresent(buf::writeUUID);
            },
            buf -> buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty()));

    private static <T> EntityDataSerializer<T> register(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        EntityDataSerializer<T> serializer = EntityDataSerializer.forValueType(codec);
        SERIALIZERS.add(serializer);
        return serializer;
    }

    public static void registerSerializer(EntityDataSerializer<?> serializer) {
        if (!SERIALIZERS.contains(serializer)) {
            SERIALIZERS.add(serializer);
        }
    }
}

// Stand-in for the host's net.minecraft.network.chat.ComponentSerialization: components over the network (as their
// JSON text form).
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;

/**
 * This stub sends components as JSON text of at most 262144 characters; the game's trusted codec
 * writes an NBT tag.
 */
public final class ComponentSerialization {
    private static final int MAX_LENGTH = 262144;
    /** A component saved as its JSON text (item names and lore lines are saved so). */
    public static final com.mojang.serialization.Codec<Component> FLAT_CODEC = com.mojang.serialization.Codec.STRING.xmap(
            json -> Component.Serializer.fromJson(json, net.minecraft.core.RegistryAccess.EMPTY),
            component -> Component.Serializer.toJson(component, net.minecraft.core.RegistryAccess.EMPTY));

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buf, component) -> Utf8String.write(buf, Component.Serializer.toJson(component, buf.registryAccess()), MAX_LENGTH),
            buf -> Component.Serializer.fromJson(Utf8String.read(buf, MAX_LENGTH), buf.registryAccess()));

    private ComponentSerialization() {
    }
}

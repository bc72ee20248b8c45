// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payload types, each with its codec, handler and allowed directions.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** One registered payload type. */
    public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                                      StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                      IPayloadHandler<T> handler, Set<PacketFlow> flows,
                                                                      String version, boolean optional) {
    }

    /**
     * One static map for all payloads; the version and optional flag are stored but, unlike
     * NeoForge, never checked against a connection.
     */
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void register(PayloadRegistration<?> registration) {
        if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
    }

    public static PayloadRegistration<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static Map<ResourceLocation, PayloadRegistration<?>> getPayloads() {
        return java.util.Collections.unmodifiableMap(PAYLOADS);
    }
}

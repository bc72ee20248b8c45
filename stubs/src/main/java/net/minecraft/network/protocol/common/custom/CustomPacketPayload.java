// Stand-in for the host's net.minecraft.network.protocol.common.custom.CustomPacketPayload: a mod packet, named by its Type; NeoForge's PacketDistributor sends it.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}

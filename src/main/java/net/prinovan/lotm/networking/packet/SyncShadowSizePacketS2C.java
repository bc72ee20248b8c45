/*
 * Syncs a living entity's enlarged-shadow state to the client: a flag, the entity UUID, a timer
 * and a float size, in that wire order. handle queues one ClientShadowData.setShadow call with all
 * four values, so the client store receives them together rather than field by field.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShadowData;

public class SyncShadowSizePacketS2C {
    private final boolean shouldHaveBigShadow;
    private final UUID livingUUID;
    private final int shadowTimer;
    private final float shadowSize;

    public SyncShadowSizePacketS2C(boolean shouldHaveBigShadow, UUID livingUUID, int shadowTimer, float shadowSize) {
        this.shouldHaveBigShadow = shouldHaveBigShadow;
        this.livingUUID = livingUUID;
        this.shadowTimer = shadowTimer;
        this.shadowSize = shadowSize;
    }

    /**
     * Field order of boolean, UUID, int, float must mirror encode. The int and float are both four
     * bytes, so swapping them would not fail but would reinterpret the bits.
     */
    public SyncShadowSizePacketS2C(FriendlyByteBuf buf) {
        this.shouldHaveBigShadow = buf.readBoolean();
        this.livingUUID = buf.readUUID();
        this.shadowTimer = buf.readInt();
        this.shadowSize = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(shouldHaveBigShadow);
        buf.writeUUID(livingUUID);
        buf.writeInt(shadowTimer);
        buf.writeFloat(shadowSize);
    }

    public static void handle(SyncShadowSizePacketS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientShadowData.setShadow(msg.shouldHaveBigShadow, msg.livingUUID, msg.shadowTimer, msg.shadowSize);
        });
        context.setPacketHandled(true);
    }
}

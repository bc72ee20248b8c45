/*
 * Sends an entity's shadow-concealment alpha to the client as a UUID followed by a four-byte
 * float. handle queues ClientShadowConcealmentData.setAlpha with both values.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShadowConcealmentData;

public class SyncShadowConcealmentAlphaS2C {
    private final UUID entityUUID;
    private final float alpha;

    public SyncShadowConcealmentAlphaS2C(UUID entityUUID, float alpha) {
        this.entityUUID = entityUUID;
        this.alpha = alpha;
    }

    public SyncShadowConcealmentAlphaS2C(FriendlyByteBuf buf) {
        this.entityUUID = buf.readUUID();
        // The float round-trips bit for bit, so any value, including one outside 0 to 1, arrives
        // unchanged because nothing here clamps it.
        this.alpha = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(entityUUID);
        buf.writeFloat(alpha);
    }

    public static void handle(SyncShadowConcealmentAlphaS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientShadowConcealmentData.setAlpha(msg.entityUUID, msg.alpha));
        context.setPacketHandled(true);
    }
}

/*
 * Carries one entity's depraved-shadow attachment flag from server to client. The server builds it
 * with the UUID and flag, and encode writes them. The buffer constructor reads them back in the
 * same UUID-then-boolean order, and handle queues the write into ClientDepravedShadowData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientDepravedShadowData;

public class SyncDepravedShadowS2C {
    private final UUID entityUUID;
    private final boolean attached;

    public SyncDepravedShadowS2C(UUID entityUUID, boolean attached) {
        this.entityUUID = entityUUID;
        this.attached = attached;
    }

    /**
     * Reads fields in exactly the order encode writes them; swapping either side misaligns the
     * stream.
     */
    public SyncDepravedShadowS2C(FriendlyByteBuf buf) {
        this.entityUUID = buf.readUUID();
        this.attached = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(entityUUID);
        buf.writeBoolean(attached);
    }

    public static void handle(SyncDepravedShadowS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientDepravedShadowData.set(msg.entityUUID, msg.attached));
        context.setPacketHandled(true);
    }
}

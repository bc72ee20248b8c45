/*
 * Sends an entity's sin-bearing active flag to the client as UUID then boolean. handle queues
 * ClientSinBearingData.set with the decoded pair before marking the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientSinBearingData;

public class SyncSinBearingS2C {
    private final UUID entityUUID;
    private final boolean active;

    public SyncSinBearingS2C(UUID entityUUID, boolean active) {
        this.entityUUID = entityUUID;
        this.active = active;
    }

    /**
     * Read order must match encode: the one-byte boolean follows the 16-byte UUID.
     */
    public SyncSinBearingS2C(FriendlyByteBuf buf) {
        this.entityUUID = buf.readUUID();
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(entityUUID);
        buf.writeBoolean(active);
    }

    public static void handle(SyncSinBearingS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientSinBearingData.set(msg.entityUUID, msg.active));
        context.setPacketHandled(true);
    }
}

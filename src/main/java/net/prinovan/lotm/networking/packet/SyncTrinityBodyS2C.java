/*
 * Syncs a head count for one entity, keyed by its UUID, from server to client, where handle
 * records it in ClientTrinityBodyData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientTrinityBodyData;

public class SyncTrinityBodyS2C {
    private final UUID entityUUID;
    private final int heads;

    public SyncTrinityBodyS2C(UUID entityUUID, int heads) {
        this.entityUUID = entityUUID;
        this.heads = heads;
    }

    public SyncTrinityBodyS2C(FriendlyByteBuf buffer) {
        entityUUID = buffer.readUUID();
        // Reads in the same order encode writes: the UUID first, then heads as a VarInt.
        heads = buffer.readVarInt();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUUID(entityUUID);
        buffer.writeVarInt(heads);
    }

    public static void handle(SyncTrinityBodyS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The store is updated in the queued task, so it runs on the main game thread rather than
        // the network thread.
        context.enqueueWork(() -> {
            ClientTrinityBodyData.set(msg.entityUUID, msg.heads);
        });
        context.setPacketHandled(true);
    }
}

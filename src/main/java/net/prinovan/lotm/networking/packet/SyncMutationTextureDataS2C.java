/*
 * Tells the client whether an entity should be shown with its mutation texture. The flag is
 * written before the UUID and read back in that order, and handle queues
 * ClientBlackTextureData.setMutation with both values.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

public class SyncMutationTextureDataS2C {
    private final boolean mutated;
    private final UUID entityUUID;

    public SyncMutationTextureDataS2C(boolean mutated, UUID entityUUID) {
        this.mutated = mutated;
        this.entityUUID = entityUUID;
    }

    /**
     * Boolean precedes the UUID here, the reverse of several neighbouring packets, so the two
     * sides must be changed together.
     */
    public SyncMutationTextureDataS2C(FriendlyByteBuf buf) {
        this.mutated = buf.readBoolean();
        this.entityUUID = buf.readUUID();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(mutated);
        buf.writeUUID(entityUUID);
    }

    public static void handle(SyncMutationTextureDataS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientBlackTextureData.setMutation(msg.mutated, msg.entityUUID);
        });
        context.setPacketHandled(true);
    }
}

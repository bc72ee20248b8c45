/*
 * Sends a player's partial-transformation active flag to the client as UUID then boolean. handle
 * queues ClientPartialTransformData.set with the decoded pair before marking the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientPartialTransformData;

public class SyncPartialTransformationS2C {
    private final UUID playerUUID;
    private final boolean active;

    public SyncPartialTransformationS2C(UUID playerUUID, boolean active) {
        this.playerUUID = playerUUID;
        this.active = active;
    }

    /**
     * Read order mirrors encode, so both must change together if a field is added or reordered;
     * otherwise the boolean would be read from UUID bytes.
     */
    public SyncPartialTransformationS2C(FriendlyByteBuf buf) {
        this.playerUUID = buf.readUUID();
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(playerUUID);
        buf.writeBoolean(active);
    }

    public static void handle(SyncPartialTransformationS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPartialTransformData.set(msg.playerUUID, msg.active));
        context.setPacketHandled(true);
    }
}

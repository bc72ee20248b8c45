/*
 * Syncs a player's ghastly flag and timer to the client, using the same boolean, UUID, int layout
 * in encode and the buffer constructor. handle queues a single ClientGhastlyData.setGhastly call
 * carrying all three values, then marks the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientGhastlyData;

public class SyncGhastlyDataS2C {
    private final boolean ghastly;
    private final UUID playerUUID;
    private final int ghastlyTimer;

    public SyncGhastlyDataS2C(boolean ghastly, UUID playerUUID, int ghastlyTimer) {
        this.ghastly = ghastly;
        this.playerUUID = playerUUID;
        this.ghastlyTimer = ghastlyTimer;
    }

    /**
     * Order must mirror encode: boolean first, then UUID, then int; a mismatch would read UUID
     * bytes as the flag and shift every later field.
     */
    public SyncGhastlyDataS2C(FriendlyByteBuf buf) {
        this.ghastly = buf.readBoolean();
        this.playerUUID = buf.readUUID();
        this.ghastlyTimer = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(ghastly);
        buf.writeUUID(playerUUID);
        buf.writeInt(ghastlyTimer);
    }

    public static void handle(SyncGhastlyDataS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientGhastlyData.setGhastly(msg.ghastly, msg.playerUUID, msg.ghastlyTimer);
        });
        context.setPacketHandled(true);
    }
}

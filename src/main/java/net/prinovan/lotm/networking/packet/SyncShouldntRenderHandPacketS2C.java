/*
 * Carries one player's hand-hiding flag from server to client. The server builds it with the
 * two-argument constructor, and toByte writes the flag and then the UUID. The client rebuilds it
 * in that same order through the buffer constructor. handle then queues a write of the pair into
 * ClientShouldntRenderHandData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderHandData;

/**
 * Server-to-client: whether a player's hands are hidden.
 */
public class SyncShouldntRenderHandPacketS2C {
    private final boolean hideHand;
    private final UUID playerUUID;

    public SyncShouldntRenderHandPacketS2C(boolean hideHand, UUID playerUUID) {
        this.hideHand = hideHand;
        this.playerUUID = playerUUID;
    }

    /**
     * Reads fields in exactly the order toByte writes them, boolean then UUID; changing one side
     * alone would misread every later byte.
     */
    public SyncShouldntRenderHandPacketS2C(FriendlyByteBuf buf) {
        this.hideHand = buf.readBoolean();
        this.playerUUID = buf.readUUID();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(hideHand);
        buf.writeUUID(playerUUID);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientShouldntRenderHandData.set(playerUUID, hideHand));
        context.setPacketHandled(true);
        return true;
    }
}

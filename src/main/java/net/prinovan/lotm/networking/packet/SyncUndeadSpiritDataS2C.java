/*
 * Sends a player's day count and timer, keyed by the player's UUID, to the client, where handle
 * passes them to ClientUndeadSpiritData.setData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientUndeadSpiritData;

public class SyncUndeadSpiritDataS2C {
    private final UUID playerUUID;
    private final int days;
    private final int timer;

    public SyncUndeadSpiritDataS2C(UUID playerUUID, int days, int timer) {
        this.playerUUID = playerUUID;
        this.days = days;
        this.timer = timer;
    }

    public SyncUndeadSpiritDataS2C(FriendlyByteBuf buffer) {
        playerUUID = buffer.readUUID();
        // days and timer travel as fixed 4-byte ints rather than VarInts, so each always takes 4
        // bytes; the read order must match encode.
        days = buffer.readInt();
        timer = buffer.readInt();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUUID(playerUUID);
        buffer.writeInt(days);
        buffer.writeInt(timer);
    }

    public static void handle(SyncUndeadSpiritDataS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued so the client-side data changes on the main thread, not the network thread.
        context.enqueueWork(() -> {
            ClientUndeadSpiritData.setData(msg.playerUUID, msg.days, msg.timer);
        });
        context.setPacketHandled(true);
    }
}

/*
 * Sends one boolean from server to client and stores it through
 * ClientEvilSpiritReclaimData.setReclaiming on the client's main thread. Decoding reads back the
 * single boolean toByte wrote.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientEvilSpiritReclaimData;

/**
 * Server-to-client: whether the local player is reclaiming a strengthened evil spirit.
 */
public class EvilSpiritReclaimS2C {
    private final boolean reclaiming;

    public EvilSpiritReclaimS2C(boolean reclaiming) {
        this.reclaiming = reclaiming;
    }

    public EvilSpiritReclaimS2C(FriendlyByteBuf buf) {
        this.reclaiming = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(reclaiming);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The flag is only applied once the queued work runs on the main thread, not when the
        // packet arrives off the network.
        context.enqueueWork(() -> ClientEvilSpiritReclaimData.setReclaiming(reclaiming));
        context.setPacketHandled(true);
        return true;
    }
}

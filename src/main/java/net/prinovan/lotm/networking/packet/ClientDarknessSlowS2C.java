/*
 * Tells the client whether the Darkness slows its player, as one boolean stored on the client main
 * thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientDarknessData;

/**
 * Server-to-client: whether the local player is slowed by the Darkness. The flag is replaced, not
 * toggled.
 */
public class ClientDarknessSlowS2C {
    private final boolean slowed;

    public ClientDarknessSlowS2C(boolean slowed) {
        this.slowed = slowed;
    }

    public ClientDarknessSlowS2C(FriendlyByteBuf buf) {
        this.slowed = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(slowed);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Since the flag is overwritten, only a packet carrying false clears a slow, and a second
        // true packet leaves it set.
        context.enqueueWork(() -> ClientDarknessData.setSlowed(slowed));
        context.setPacketHandled(true);
        return true;
    }
}

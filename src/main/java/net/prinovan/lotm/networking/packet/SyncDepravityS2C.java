/*
 * Carries one float and, once queued on the main thread, writes it into
 * ClientDepravityData.setFraction; no dist check wraps the call.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientDepravityData;

/**
 * Server-to-client: the local player's depravity as a fraction, for the overlay.
 */
public class SyncDepravityS2C {
    private final float fraction;

    /**
     * The value is sent as is; nothing here clamps it to the 0 to 1 range a fraction suggests.
     */
    public SyncDepravityS2C(float fraction) {
        this.fraction = fraction;
    }

    public SyncDepravityS2C(FriendlyByteBuf buf) {
        this.fraction = buf.readFloat();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(fraction);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientDepravityData.setFraction(fraction));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Carries one boolean and, once queued on the main thread, writes it straight into
 * ClientSpiritVisionData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;

/**
 * Server-to-client: whether the local player's spirit vision is open.
 */
public class SpiritVisionS2C {
    private final boolean active;

    public SpiritVisionS2C(boolean active) {
        this.active = active;
    }

    public SpiritVisionS2C(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The value goes to the client data holder directly inside the queued work, with no
        // DistExecutor step around it.
        context.enqueueWork(() -> ClientSpiritVisionData.setSpiritVision(active));
        context.setPacketHandled(true);
        return true;
    }
}

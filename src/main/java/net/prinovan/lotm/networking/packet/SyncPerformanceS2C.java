/*
 * Sends two ints, performance ticks and sequence, to the client in a fixed order, and handle
 * queues ClientPerformanceData.set with both.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientPerformanceData;

public class SyncPerformanceS2C {
    private final int ticks;
    private final int sequence;

    public SyncPerformanceS2C(int ticks, int sequence) {
        this.ticks = ticks;
        this.sequence = sequence;
    }

    /**
     * ticks is read before sequence, matching toByte; since both are ints, swapping them would
     * silently exchange the two values rather than fail.
     */
    public SyncPerformanceS2C(FriendlyByteBuf buf) {
        this.ticks = buf.readInt();
        this.sequence = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeInt(ticks);
        buf.writeInt(sequence);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientPerformanceData.set(ticks, sequence));
        return true;
    }
}

/*
 * Sends an input delay and a timer, both ints, to the client, where handle stores them in
 * ClientInputDelayData on the work queue.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientInputDelayData;

public class ClientInputDelayPacketS2C {
    private final int delayTicks;
    private final int timer;

    public ClientInputDelayPacketS2C(int delayTicks, int timer) {
        this.delayTicks = delayTicks;
        this.timer = timer;
    }

    public ClientInputDelayPacketS2C(FriendlyByteBuf buf) {
        // The read order (delayTicks, then timer) must match encode.
        delayTicks = buf.readInt();
        timer = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(delayTicks);
        buf.writeInt(timer);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Both values go through one set call, so the client store always receives them as a pair.
        context.enqueueWork(() -> ClientInputDelayData.set(delayTicks, timer));
        context.setPacketHandled(true);
    }
}

/*
 * Sends a sensitivity multiplier and a timer to the client as a float and an int, and handle
 * stores both in ClientSensitivityData on the client work queue.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientSensitivityData;

public class ClientSensitivityPacketS2C {
    private final float sensitivityMultiplier;
    private final int timer;

    public ClientSensitivityPacketS2C(float sensitivityMultiplier, int timer) {
        this.sensitivityMultiplier = sensitivityMultiplier;
        this.timer = timer;
    }

    public ClientSensitivityPacketS2C(FriendlyByteBuf buf) {
        // The field order (float, then int) must match encode, or the timer would be read from the
        // wrong bytes.
        sensitivityMultiplier = buf.readFloat();
        timer = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(sensitivityMultiplier);
        buf.writeInt(timer);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The multiplier and timer are set by two calls inside one queued task, so both take
            // effect in the same task.
            ClientSensitivityData.setSensitivityMultiplier(sensitivityMultiplier);
            ClientSensitivityData.setSensitivityTimer(timer);
        });
        context.setPacketHandled(true);
    }
}

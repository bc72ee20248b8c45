/*
 * Syncs one on/off flag to the client: handle queues ClientHolyEyeData.setActive with the decoded
 * value.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientHolyEyeData;

public class HolyEyeActiveS2C {
    private final boolean active;

    public HolyEyeActiveS2C(boolean active) {
        this.active = active;
    }

    public HolyEyeActiveS2C(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
    }

    /**
     * Static, unlike the handle methods of the other packets here, so the decoded message is
     * passed in as msg.
     */
    public static void handle(HolyEyeActiveS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientHolyEyeData.setActive(msg.active));
        context.setPacketHandled(true);
    }
}

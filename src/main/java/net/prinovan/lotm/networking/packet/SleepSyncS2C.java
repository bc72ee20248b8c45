/*
 * Carries one float from server to client. Once queued onto the main thread, it hands the float to
 * ClientUtil.handleSleepSync, routed through DistExecutor for the client dist only.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: the local player's sleep percentage, copied into the client's sleep data.
 */
public class SleepSyncS2C {
    private final float percentage;

    /**
     * No range is enforced here; the float reaches the client unchanged, whatever scale the sender
     * uses.
     */
    public SleepSyncS2C(float percentage) {
        this.percentage = percentage;
    }

    public SleepSyncS2C(FriendlyByteBuf buf) {
        this.percentage = buf.readFloat();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(percentage);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.handleSleepSync(percentage)));
        context.setPacketHandled(true);
        return true;
    }
}

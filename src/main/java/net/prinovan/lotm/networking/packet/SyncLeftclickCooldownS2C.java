/*
 * Carries one tick count and, on the main thread, hands it to
 * ClientLeftclickCooldownData.setCooldown.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientLeftclickCooldownData;

/**
 * Server-to-client answer to {@link RequestCooldownSetC2S}: starts the client's left-click cooldown.
 */
public class SyncLeftclickCooldownS2C {
    /**
     * Sent as a varint; the request packet sends COOLDOWN_TICKS, which is 10 and fits in one byte.
     */
    private final int ticks;

    public SyncLeftclickCooldownS2C(int ticks) {
        this.ticks = ticks;
    }

    /**
     * Reads the single varint that toByte writes; any added field must be written and read in the
     * same position on both sides.
     */
    public SyncLeftclickCooldownS2C(FriendlyByteBuf buf) {
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientLeftclickCooldownData.setCooldown(ticks));
        context.setPacketHandled(true);
        return true;
    }
}

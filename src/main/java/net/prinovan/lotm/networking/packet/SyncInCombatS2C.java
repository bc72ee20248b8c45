/*
 * Sends the client a single int of combat ticks, written and read as a fixed four-byte int, which
 * handle queues into ClientCombatData.setCombatTicks.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientCombatData;

public class SyncInCombatS2C {
    private final int ticks;

    public SyncInCombatS2C(int ticks) {
        this.ticks = ticks;
    }

    public SyncInCombatS2C(FriendlyByteBuf buf) {
        this.ticks = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeInt(ticks);
    }

    /**
     * Always returns true once the update is queued; the tick value itself is applied later by the
     * queued task.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientCombatData.setCombatTicks(ticks));
        return true;
    }
}

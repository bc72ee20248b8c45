package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MarauderClientData.ClientThoughtsStolenData;

/**
 * Server-to-client: locks the local player's mouse look for the given ticks while their thoughts
 * are stolen; 0 unlocks at once.
 */
public class ThoughtsStolenS2C {
    /**
     * 0 unlocks at once. For example, 40 ticks is two seconds at twenty ticks per second.
     */
    private final int lockTicks;

    public ThoughtsStolenS2C(int lockTicks) {
        this.lockTicks = lockTicks;
    }

    public ThoughtsStolenS2C(FriendlyByteBuf buf) {
        this.lockTicks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(lockTicks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // A new value replaces any lock still running.
        context.enqueueWork(() -> ClientThoughtsStolenData.lockFor(lockTicks));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Pushes three disharmony values from the server into ClientDisharmonyData on the client main
 * thread: an input delay, a reverse mode and a reverse tick count.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientDisharmonyData;

public class DisharmonyS2C {
    private final int inputDelay;
    private final int reverseMode;
    private final int reverseTicks;

    public DisharmonyS2C(int inputDelay, int reverseMode, int reverseTicks) {
        this.inputDelay = inputDelay;
        this.reverseMode = reverseMode;
        this.reverseTicks = reverseTicks;
    }

    public DisharmonyS2C(FriendlyByteBuf buf) {
        this.inputDelay = buf.readVarInt();
        this.reverseMode = buf.readVarInt();
        this.reverseTicks = buf.readVarInt();
    }

    /**
     * Written in the order the buffer constructor reads them: inputDelay, reverseMode,
     * reverseTicks.
     */
    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(inputDelay);
        buf.writeVarInt(reverseMode);
        buf.writeVarInt(reverseTicks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // All three values reach the client store together, in one set call on the main thread.
        context.enqueueWork(() -> ClientDisharmonyData.set(inputDelay, reverseMode, reverseTicks));
        return true;
    }
}

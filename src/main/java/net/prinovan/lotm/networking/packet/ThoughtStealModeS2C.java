/*
 * Sends the local player's thought-steal mode as a VarInt ordinal and, on arrival, stores it in a
 * static client field.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MarauderClientData.ClientThoughtStealModeData;

/**
 * Server-to-client: the local player's thought-steal mode ordinal, read by the ability tooltip.
 */
public class ThoughtStealModeS2C {
    private final int mode;

    public ThoughtStealModeS2C(int mode) {
        this.mode = mode;
    }

    public ThoughtStealModeS2C(FriendlyByteBuf buf) {
        this.mode = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(mode);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // A plain overwrite of a static field with no range check, so the last packet received
        // wins.
        context.enqueueWork(() -> ClientThoughtStealModeData.mode = mode);
        context.setPacketHandled(true);
        return true;
    }
}

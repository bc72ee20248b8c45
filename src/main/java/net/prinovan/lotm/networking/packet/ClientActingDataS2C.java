/*
 * Sends the current sequence's digestion and immersion, with its name, to the client. There all
 * three replace the previous values on the client main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientActingData;

/**
 * Server-to-client: digestion and immersion percentages of the current sequence and its name. An
 * empty name with zeros clears the client display.
 */
public class ClientActingDataS2C {
    private final int digestion;
    private final int immersion;
    private final String sequenceName;

    public ClientActingDataS2C(int digestion, int immersion, String sequenceName) {
        this.digestion = digestion;
        this.immersion = immersion;
        // A null name becomes an empty string, so writeUtf is never handed null, and an empty name
        // with zero values clears the display.
        this.sequenceName = sequenceName == null ? "" : sequenceName;
    }

    public ClientActingDataS2C(FriendlyByteBuf buf) {
        // Both percentages go as VarInts, so any value from 0 to 100 takes one byte each.
        this.digestion = buf.readVarInt();
        this.immersion = buf.readVarInt();
        this.sequenceName = buf.readUtf();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(digestion);
        buf.writeVarInt(immersion);
        buf.writeUtf(sequenceName);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientActingData.set(digestion, immersion, sequenceName));
        context.setPacketHandled(true);
        return true;
    }
}

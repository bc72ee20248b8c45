/*
 * Asks the client to lay fog over its view for a number of ticks, set on the client main thread
 * through the fog data.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientFogData;

/**
 * Server-to-client: lays a fog over the local player's view for the given ticks.
 */
public class ClientFogDataS2C {
    private final int ticks;

    public ClientFogDataS2C(int ticks) {
        this.ticks = ticks;
    }

    public ClientFogDataS2C(FriendlyByteBuf buf) {
        // The tick count is a VarInt, and at twenty ticks per second a value of 100 means five
        // seconds of fog.
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientFogData.setFog(ticks));
        context.setPacketHandled(true);
        return true;
    }
}

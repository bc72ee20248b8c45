/*
 * Sends the crimson moon on/off flag to the client as a single boolean, and handle stores it
 * through ClientCrimsonMoonData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientCrimsonMoonData;

public class ClientCrimsonMoonS2C {
    private final boolean crimsonMoon;

    public ClientCrimsonMoonS2C(boolean crimsonMoon) {
        this.crimsonMoon = crimsonMoon;
    }

    public ClientCrimsonMoonS2C(FriendlyByteBuf buf) {
        this.crimsonMoon = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(crimsonMoon);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The flag is applied inside enqueueWork rather than directly in handle, so the static
        // client state changes from the queued task.
        context.enqueueWork(() -> ClientCrimsonMoonData.set(this.crimsonMoon));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Passes the local player's age fraction to the client as one float and stores it there on the
 * main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientAgeData;

/** Server to client: the local player's age as a fraction of its life span. */
public class ClientAgeDataS2C {
    private final float age;

    public ClientAgeDataS2C(float age) {
        this.age = age;
    }

    public ClientAgeDataS2C(FriendlyByteBuf buf) {
        this.age = buf.readFloat();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(age);
    }

    /**
     * This handle is static, takes the message as an argument, returns nothing, and fetches the
     * context from the supplier once per call.
     */
    public static void handle(ClientAgeDataS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientAgeData.setAge(msg.age));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Sends the player's stored flesh and blood amount to the client, which stores it on the main
 * thread for the overlay.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientFleshBloodData;

/**
 * Server-to-client: the local player's stored flesh and blood, for the overlay.
 */
public class ClientFleshBloodDataS2C {
    private final int amount;

    public ClientFleshBloodDataS2C(int amount) {
        this.amount = amount;
    }

    public ClientFleshBloodDataS2C(FriendlyByteBuf buf) {
        // As a VarInt, an amount below 128 takes one byte, while any negative amount takes five.
        this.amount = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(amount);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientFleshBloodData.setAmount(amount));
        context.setPacketHandled(true);
        return true;
    }
}

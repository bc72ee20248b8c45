/*
 * Sends one boolean from server to client and, on the client's main thread, writes it straight
 * into the static field ClientMisdirectionData.misdirected. Each packet overwrites the previous
 * value, so the last one received is the state in force.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MarauderClientData.ClientMisdirectionData;

/**
 * Server-to-client: whether the local player's thoughts are misdirected.
 */
public class MisdirectionStateS2C {
    private final boolean misdirected;

    public MisdirectionStateS2C(boolean misdirected) {
        this.misdirected = misdirected;
    }

    public MisdirectionStateS2C(FriendlyByteBuf buf) {
        this.misdirected = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(misdirected);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Assigning inside enqueueWork keeps the write to the static field on the main thread
        // rather than the network thread.
        context.enqueueWork(() -> ClientMisdirectionData.misdirected = misdirected);
        context.setPacketHandled(true);
        return true;
    }
}

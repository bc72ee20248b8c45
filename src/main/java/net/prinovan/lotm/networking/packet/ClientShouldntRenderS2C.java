/*
 * Carries an entity network id and a tick count from server to client, both as varints in that
 * order. The handler queues ClientShouldntRenderData.set with the two values onto the client's
 * main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderData;

/**
 * Server-to-client: hides an entity, by network id, from this client for the given ticks; 0 shows
 * it again.
 */
public class ClientShouldntRenderS2C {
    private final int entityId;
    private final int ticks;

    public ClientShouldntRenderS2C(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    public ClientShouldntRenderS2C(FriendlyByteBuf buf) {
        // Read order must match toByte: id first, then ticks.
        this.entityId = buf.readVarInt();
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The data is only changed when the queued work runs on the main thread; the packet is
        // marked handled as soon as the work is queued.
        context.enqueueWork(() -> ClientShouldntRenderData.set(entityId, ticks));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Tells the client to hide or show one player for a number of ticks. toByte writes the fields in a
 * fixed order (flag, UUID, tick count), and the buffer constructor reads them back in that order.
 * handle queues the result into ClientShouldntRenderInvisibilityData, which owns the countdown.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShouldntRenderInvisibilityData;

/**
 * Server-to-client: hides a player from this client for the given ticks, or shows them again.
 */
public class SyncShouldntRenderInvisibilityPacketS2C {
    private final boolean hidden;
    private final UUID playerUUID;
    private final int ticks;

    public SyncShouldntRenderInvisibilityPacketS2C(boolean hidden, UUID playerUUID, int ticks) {
        this.hidden = hidden;
        this.playerUUID = playerUUID;
        this.ticks = ticks;
    }

    public SyncShouldntRenderInvisibilityPacketS2C(FriendlyByteBuf buf) {
        this.hidden = buf.readBoolean();
        this.playerUUID = buf.readUUID();
        // The tick count travels as a VarInt, so small counts such as 100 take one or two bytes,
        // while a negative value takes five.
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(hidden);
        buf.writeUUID(playerUUID);
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // All three values go to the client store together; how a false flag or a zero tick count
        // is treated is decided there.
        context.enqueueWork(() -> ClientShouldntRenderInvisibilityData.setShouldntRender(hidden, playerUUID, ticks));
        context.setPacketHandled(true);
        return true;
    }
}

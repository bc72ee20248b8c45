/*
 * Carries one player's UUID, a wings flag and an int color, written in that order. On the main
 * thread it stores all three with ClientAngelWingsData.set, keyed by the UUID.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientAngelWingsData;

/**
 * Server-to-client: one player's angel wings flag and their ARGB color.
 */
public class SyncAngelWingsS2C {
    private final UUID playerUUID;
    private final boolean active;
    /**
     * Packed ARGB in one int, written as four fixed bytes; as a varint, a color with the high
     * alpha bit set would be negative and take five bytes.
     */
    private final int color;

    public SyncAngelWingsS2C(UUID playerUUID, boolean active, int color) {
        this.playerUUID = playerUUID;
        this.active = active;
        this.color = color;
    }

    public SyncAngelWingsS2C(FriendlyByteBuf buf) {
        this.playerUUID = buf.readUUID();
        this.active = buf.readBoolean();
        this.color = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUUID(playerUUID);
        buf.writeBoolean(active);
        buf.writeInt(color);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientAngelWingsData.set(playerUUID, active, color));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Sends a player's evil-abomination active flag to the client, serialized by toByte as UUID then
 * boolean and read back by the buffer constructor in that order. handle queues
 * ClientEvilAbominationData.set with the decoded pair and marks the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientEvilAbominationData;

public class SyncEvilAbominationS2C {
    private final UUID playerUUID;
    private final boolean active;

    public SyncEvilAbominationS2C(UUID playerUUID, boolean active) {
        this.playerUUID = playerUUID;
        this.active = active;
    }

    public SyncEvilAbominationS2C(FriendlyByteBuf buf) {
        this.playerUUID = buf.readUUID();
        this.active = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUUID(playerUUID);
        buf.writeBoolean(active);
    }

    /**
     * Unlike the static handlers beside it, this is an instance method, and it always reports true
     * after queuing the update.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientEvilAbominationData.set(playerUUID, active));
        context.setPacketHandled(true);
        return true;
    }
}

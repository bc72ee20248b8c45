/*
 * Syncs a player's flesh-cloak state and its timer to the client. The constructor pair and encode
 * share a fixed wire layout of boolean, UUID, then four-byte int. handle queues one call to
 * ClientFleshCloakData.setFleshCloak with all three values, so the client store receives them
 * together in a single update.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientFleshCloakData;

public class SyncFleshCloakDataS2C {
    private final boolean shouldHaveFleshCloak;
    private final UUID playerUUID;
    private final int fleshCloakTimer;

    public SyncFleshCloakDataS2C(boolean shouldHaveFleshCloak, UUID playerUUID, int fleshCloakTimer) {
        this.shouldHaveFleshCloak = shouldHaveFleshCloak;
        this.playerUUID = playerUUID;
        this.fleshCloakTimer = fleshCloakTimer;
    }

    public SyncFleshCloakDataS2C(FriendlyByteBuf buf) {
        this.shouldHaveFleshCloak = buf.readBoolean();
        this.playerUUID = buf.readUUID();
        // writeInt and readInt use a fixed four bytes, so any int timer value, negative included,
        // round-trips unchanged; this read must stay last to match encode.
        this.fleshCloakTimer = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(shouldHaveFleshCloak);
        buf.writeUUID(playerUUID);
        buf.writeInt(fleshCloakTimer);
    }

    public static void handle(SyncFleshCloakDataS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientFleshCloakData.setFleshCloak(msg.shouldHaveFleshCloak, msg.playerUUID, msg.fleshCloakTimer);
        });
        context.setPacketHandled(true);
    }
}

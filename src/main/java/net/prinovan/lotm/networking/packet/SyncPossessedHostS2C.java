/*
 * Syncs whether the client is possessing a host, which host by UUID, and a timer, laid out on the
 * wire as boolean, UUID, int. handle queues ClientPossessedHostData.setPossessedHost with all
 * three values and marks the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientPossessedHostData;

public class SyncPossessedHostS2C {
    private final boolean possessing;
    private final UUID hostUUID;
    private final int timer;

    /**
     * encode writes hostUUID unconditionally through writeUUID, so a caller must supply a non-null
     * UUID even when possessing is false.
     */
    public SyncPossessedHostS2C(boolean possessing, UUID hostUUID, int timer) {
        this.possessing = possessing;
        this.hostUUID = hostUUID;
        this.timer = timer;
    }

    public SyncPossessedHostS2C(FriendlyByteBuf buf) {
        this.possessing = buf.readBoolean();
        this.hostUUID = buf.readUUID();
        this.timer = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(possessing);
        buf.writeUUID(hostUUID);
        buf.writeInt(timer);
    }

    public static void handle(SyncPossessedHostS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPossessedHostData.setPossessedHost(msg.possessing, msg.hostUUID, msg.timer));
        context.setPacketHandled(true);
    }
}

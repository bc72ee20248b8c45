/*
 * Sends an entity's seed-of-filth stage to the client as UUID then VarInt. handle queues
 * ClientSeedOfFilthData.set with the decoded pair and marks the packet handled.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientSeedOfFilthData;

public class SyncSeedOfFilthS2C {
    private final UUID entityUUID;
    private final int stage;

    public SyncSeedOfFilthS2C(UUID entityUUID, int stage) {
        this.entityUUID = entityUUID;
        this.stage = stage;
    }

    public SyncSeedOfFilthS2C(FriendlyByteBuf buf) {
        this.entityUUID = buf.readUUID();
        // Stage uses a VarInt, so a value such as 3 costs one byte instead of four; readVarInt
        // must stay paired with writeVarInt in encode.
        this.stage = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(entityUUID);
        buf.writeVarInt(stage);
    }

    public static void handle(SyncSeedOfFilthS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientSeedOfFilthData.set(msg.entityUUID, msg.stage));
        context.setPacketHandled(true);
    }
}

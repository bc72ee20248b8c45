/*
 * Sends an entity's profane-eye count to the client as UUID then VarInt, and handle queues
 * ClientProfaneEyeData.set with both values.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientProfaneEyeData;

public class SyncProfaneEyesS2C {
    private final UUID entityUUID;
    private final int eyes;

    public SyncProfaneEyesS2C(UUID entityUUID, int eyes) {
        this.entityUUID = entityUUID;
        this.eyes = eyes;
    }

    public SyncProfaneEyesS2C(FriendlyByteBuf buf) {
        this.entityUUID = buf.readUUID();
        // A VarInt keeps small counts compact: 0 to 127 fits in one byte, while a negative value
        // costs five. This read must stay paired with writeVarInt in encode, since a plain readInt
        // would misread the stream.
        this.eyes = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(entityUUID);
        buf.writeVarInt(eyes);
    }

    public static void handle(SyncProfaneEyesS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientProfaneEyeData.set(msg.entityUUID, msg.eyes));
        context.setPacketHandled(true);
    }
}

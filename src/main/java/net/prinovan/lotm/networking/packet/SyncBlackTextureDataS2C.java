/*
 * Carries a flag and an entity UUID, flag first. On the main thread it passes both to
 * ClientBlackTextureData.setBlack in the same order, with no dist check around the call.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

/**
 * Server-to-client: whether an entity is drawn in the all-black shadow texture.
 */
public class SyncBlackTextureDataS2C {
    private final boolean black;
    private final UUID entityUUID;

    public SyncBlackTextureDataS2C(boolean black, UUID entityUUID) {
        this.black = black;
        this.entityUUID = entityUUID;
    }

    /**
     * Reads the boolean before the UUID, mirroring toByte; changing either side alone would
     * misread both fields.
     */
    public SyncBlackTextureDataS2C(FriendlyByteBuf buf) {
        this.black = buf.readBoolean();
        this.entityUUID = buf.readUUID();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(black);
        buf.writeUUID(entityUUID);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientBlackTextureData.setBlack(black, entityUUID));
        context.setPacketHandled(true);
        return true;
    }
}

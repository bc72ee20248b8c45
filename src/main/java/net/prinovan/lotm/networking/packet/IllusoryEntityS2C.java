/*
 * Sends an entity network id from server to client as one varint. The handler queues
 * ClientUtil.markIllusory for that id on the client's main thread, wrapped in
 * DistExecutor.unsafeRunWhenOn for Dist.CLIENT so the call is made through the client-side path
 * only.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: marks an entity, by network id, to be drawn illusory (translucent).
 */
public class IllusoryEntityS2C {
    private final int entityId;

    public IllusoryEntityS2C(int entityId) {
        this.entityId = entityId;
    }

    public IllusoryEntityS2C(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The reference to ClientUtil sits in the inner lambda, so it is only touched when that
        // lambda is run.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.markIllusory(entityId)));
        context.setPacketHandled(true);
        return true;
    }
}

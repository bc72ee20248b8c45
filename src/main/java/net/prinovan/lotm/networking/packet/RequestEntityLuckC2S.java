/*
 * Lets a client ask the server for one entity's luck and misfortune. The packet carries only an
 * entity id. The server resolves that id in the sender's level, reads both values from the
 * entity's persistent data, and answers with ClientSyncEntityLuckS2C sent only to the requesting
 * player.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public class RequestEntityLuckC2S {
    private final int entityId;

    public RequestEntityLuckC2S(int entityId) {
        this.entityId = entityId;
    }

    /**
     * Reads the same single int that encode writes, so this constructor and decode can be used
     * interchangeably.
     */
    public RequestEntityLuckC2S(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
    }

    public static RequestEntityLuckC2S decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        return new RequestEntityLuckC2S(entityId);
    }

    public static void handle(RequestEntityLuckC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            
            ServerLevel level = sender.serverLevel();
            // The lookup only searches the sender's current level, so an id from another dimension
            // or an unloaded entity gives null and no reply is sent.
            Entity entity = level.getEntity(msg.entityId);
            if (entity == null) return;
            
            CompoundTag tag = entity.getPersistentData();
            double luck = CorruptionAndLuckHandler.getLuck(tag);
            double misfortune = CorruptionAndLuckHandler.getMisfortune(tag);
            
            LOTMNetworkHandler.sendToPlayer(
                new ClientSyncEntityLuckS2C(
                    entity.getId(),
                    luck,
                    misfortune
                ),
                sender
            );
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries one living entity's luck and misfortune values from the server to the client. On the
 * client they are written into that entity's persistent data through CorruptionAndLuckHandler. The
 * wire layout is an int id followed by two doubles: encode writes them, and both the buffer
 * constructor and decode read them back in the same order.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public class ClientSyncEntityLuckS2C {
    private final int entityId;
    private final double luck;
    private final double misfortune;

    public ClientSyncEntityLuckS2C(int entityId, double luck, double misfortune) {
        this.entityId = entityId;
        this.luck = luck;
        this.misfortune = misfortune;

    }

    public ClientSyncEntityLuckS2C(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.luck = buf.readDouble();
        this.misfortune = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeDouble(this.luck);
        buf.writeDouble(this.misfortune);
    }

    public static void handle(ClientSyncEntityLuckS2C msg, Supplier<NetworkEvent.Context> ctx) {
        // The update runs on the client main thread through enqueueWork. It does nothing if no
        // level is loaded yet. It also does nothing if the id finds no entity, or finds one that
        // is not a LivingEntity, such as a dropped item.
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            Entity e = mc.level.getEntity(msg.entityId);
            if (e instanceof LivingEntity living) {
                CompoundTag tag = living.getPersistentData();
                // Luck and misfortune are written to the same persistent-data tag that was fetched
                // once above.
                CorruptionAndLuckHandler.setLuck(living, tag, msg.luck);
                CorruptionAndLuckHandler.setMisfortune(living, tag, msg.misfortune);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Reads the same id, luck and misfortune sequence as the buffer constructor, so either one can
     * decode what encode wrote.
     */
    public static ClientSyncEntityLuckS2C decode(FriendlyByteBuf buf) {
        final var entityId = buf.readInt();
        final var luck = buf.readDouble();
        final var misfortune = buf.readDouble();
        return new ClientSyncEntityLuckS2C(entityId, luck, misfortune);
    }
}

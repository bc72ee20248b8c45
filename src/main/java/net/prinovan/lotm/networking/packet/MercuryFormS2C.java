/*
 * Tells clients that an entity's mercury form has started or stopped, along with a kind number,
 * and hands these values to client-side storage keyed by entity id. The kind travels as one byte,
 * so only values from -128 to 127 arrive unchanged.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientMercuryFormData;
import net.prinovan.lotm.util.DistExecutor;

public class MercuryFormS2C {

    private final int entityId;
    private final int kind;
    private final boolean active;

    /**
     * Shorthand for kind 0.
     */
    public MercuryFormS2C(int entityId, boolean active) {
        this(entityId, 0, active);
    }

    public MercuryFormS2C(int entityId, int kind, boolean active) {
        this.entityId = entityId;
        this.kind = kind;
        this.active = active;
    }

    public MercuryFormS2C(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
        this.kind = buf.readByte();
        this.active = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(this.entityId);
        buf.writeByte(this.kind);
        buf.writeBoolean(this.active);
    }

    /**
     * Queues the update onto the main thread and runs it only on the client side.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientMercuryFormData.set(this.entityId, this.kind, this.active)));
        return true;
    }
}

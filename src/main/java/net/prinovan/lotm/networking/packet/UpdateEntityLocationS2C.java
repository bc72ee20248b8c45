/*
 * Pushes an exact position and velocity for one entity to the client. Six doubles and an entity id
 * are written and read in the same order. handle runs apply only on the client side, where the
 * entity is found by id in the loaded level and overwritten.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: an entity's exact position and motion, for entities the client would
 * otherwise interpolate wrongly.
 */
public class UpdateEntityLocationS2C {
    private final double x;
    private final double y;
    private final double z;
    private final double motionX;
    private final double motionY;
    private final double motionZ;
    /**
     * The network entity id, not a UUID, so it only resolves against entities the client currently
     * has loaded.
     */
    private final int entityId;

    public UpdateEntityLocationS2C(double x, double y, double z, double motionX, double motionY, double motionZ, int entityId) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.motionX = motionX;
        this.motionY = motionY;
        this.motionZ = motionZ;
        this.entityId = entityId;
    }

    public UpdateEntityLocationS2C(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.motionX = buf.readDouble();
        this.motionY = buf.readDouble();
        this.motionZ = buf.readDouble();
        // The id is a VarInt read after the six doubles, mirroring the write order in toByte.
        this.entityId = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeDouble(motionX);
        buf.writeDouble(motionY);
        buf.writeDouble(motionZ);
        buf.writeVarInt(entityId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor runs apply only on the client, since apply uses Minecraft, which the server
        // side does not have.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::apply));
        context.setPacketHandled(true);
        return true;
    }

    private void apply() {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded (for example, before joining a world), the packet is dropped.
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(entityId);
        // An entity the client has not loaded is skipped silently rather than created.
        if (entity == null) return;
        entity.setPos(x, y, z);
        entity.setDeltaMovement(motionX, motionY, motionZ);
    }
}

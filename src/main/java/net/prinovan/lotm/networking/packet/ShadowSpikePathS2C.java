package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.entity.ShadowSpikeEntity;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: a shadow spike's path points, thickness and whether it is still growing, so
 * the client draws the same shaft the server hits with.
 */
public class ShadowSpikePathS2C {
    private final int entityId;
    private final List<Vec3> path;
    private final float thickness;
    private final boolean growing;

    public ShadowSpikePathS2C(ShadowSpikeEntity spike) {
        // Sent as the network id and resolved with level.getEntity on the client.
        this.entityId = spike.getId();
        // Copied, so the packet keeps the path as it was when sent.
        this.path = new ArrayList<>(spike.getPath());
        this.thickness = spike.getThickness();
        this.growing = spike.isGrowing();
    }

    public ShadowSpikePathS2C(FriendlyByteBuf buf) {
        // Read order mirrors toByte: id, point count, points, thickness, then the growing flag.
        this.entityId = buf.readVarInt();
        // The count on the wire sizes the list. Each point takes three doubles, 24 bytes, so 10
        // points is 240 bytes plus the count.
        int size = buf.readVarInt();
        this.path = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            path.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        this.thickness = buf.readFloat();
        this.growing = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeVarInt(path.size());
        for (Vec3 point : path) {
            buf.writeDouble(point.x);
            buf.writeDouble(point.y);
            buf.writeDouble(point.z);
        }
        buf.writeFloat(thickness);
        buf.writeBoolean(growing);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // apply runs only on the client dist, so Minecraft is never referenced on a dedicated
        // server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::apply));
        context.setPacketHandled(true);
        return true;
    }

    private void apply() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // A spike the client has not received yet, or already removed, is skipped.
        if (mc.level.getEntity(entityId) instanceof ShadowSpikeEntity spike) {
            spike.setThickness(thickness);
            // The path list is passed on as decoded, together with the growing flag.
            spike.setPath(path, growing);
        }
    }
}

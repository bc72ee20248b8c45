/*
 * Carries one anti-divination bubble's state from the server to a watching client: owner,
 * dimension, centre, radius, active flag, lifetime in ticks and colour. The buffer constructor
 * reads the seven fields in exactly the order toByte writes them. handle defers to the receiving
 * side's main thread, and there the client bubble handler receives all seven values.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.client.AntiDivinationBubbleClient;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: one anti-divination bubble as a watcher sees it. An inactive packet with radius
 * 0 removes the bubble; active ones expire on the client after {@code ttl} ticks unless refreshed.
 */
public class AntiDivinationBubbleUpdateS2C {
    private final UUID ownerId;
    private final ResourceKey<Level> dimension;
    private final Vec3 center;
    private final float radius;
    private final boolean active;
    private final int ttl;
    private final int color;

    public AntiDivinationBubbleUpdateS2C(UUID ownerId, ResourceKey<Level> dimension, Vec3 center, float radius,
                                         boolean active, int ttl, int color) {
        this.ownerId = ownerId;
        this.dimension = dimension;
        this.center = center;
        this.radius = radius;
        this.active = active;
        this.ttl = ttl;
        this.color = color;
    }

    public AntiDivinationBubbleUpdateS2C(FriendlyByteBuf buf) {
        this.ownerId = buf.readUUID();
        // Only the dimension's resource location travels. It is rebuilt here as a key in the
        // dimension registry, so the client gets a key equal to the server's.
        this.dimension = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        // The centre is read as three doubles in x, y, z order, which matches the three
        // writeDouble calls in toByte.
        this.center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.radius = buf.readFloat();
        this.active = buf.readBoolean();
        // As a VarInt, a lifetime of up to 127 ticks takes one byte on the wire.
        this.ttl = buf.readVarInt();
        // The colour is a plain four-byte int rather than a VarInt, which would need five bytes
        // for any value with the top bits set.
        this.color = buf.readInt();
    }

    /**
     * The write order here must match the buffer constructor read for read. Swapping any two
     * writes shifts every later field on the client.
     */
    public void toByte(FriendlyByteBuf buf) {
        buf.writeUUID(ownerId);
        buf.writeResourceLocation(dimension.location());
        buf.writeDouble(center.x);
        buf.writeDouble(center.y);
        buf.writeDouble(center.z);
        buf.writeFloat(radius);
        buf.writeBoolean(active);
        buf.writeVarInt(ttl);
        buf.writeInt(color);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The client handler class is named only inside the nested supplier passed with
        // Dist.CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AntiDivinationBubbleClient.handleUpdate(ownerId, dimension, center, radius, active, ttl, color)));
        context.setPacketHandled(true);
        return true;
    }
}

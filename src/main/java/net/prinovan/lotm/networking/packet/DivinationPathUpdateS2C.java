/*
 * Carries one divination ribbon from server to client. The server builds it with the public
 * constructor, which sets no caster name, and can make a named copy with forWatcher; encode writes
 * the fields, and the client rebuilds them with the buffer constructor or decode. handle then
 * queues a call that adds the ribbon through DivinationRibbonClient. The buffer constructor must
 * read in exactly the order encode writes, and that wire order puts ttl and the scalar settings
 * before the point list, unlike the constructor's argument order.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.client.DivinationRibbonClient;
import net.prinovan.lotm.networking.compat.NetworkEvent;

/**
 * S2C packet that tells the client to add a divination ribbon along a polyline,
 * living for {@link #ttl} ticks.
 *
 * Body layout:
 *   [UUID   ribbonId]
 *   [UUID   taskId]
 *   [int    color]
 *   [int    ttl]
 *   [float  baseAlpha]
 *   [float  skillFactor]
 *   [float  thickness]
 *   [double noiseMagnitude]
 *   [long   noiseSeed]
 *   [double randomnessScale]
 *   [int    pointCount]
 *   [pointCount x (double x, double y, double z)]
 *   [boolean hasCasterName] [utf casterName, max 64]
 */
public class DivinationPathUpdateS2C {

    private final UUID ribbonId;
    private final UUID taskId;
    private final int color;
    /**
     * Every constructor path stores its own ArrayList, so later changes to a caller's list do not
     * reach the packet; forWatcher passes this list on and it is copied again.
     */
    private final List<Vec3> polyline;
    private final int ttl;
    private final float baseAlpha;
    private final float skillFactor;
    private final float thickness;
    private final double noiseMagnitude;
    private final long noiseSeed;
    private final double randomnessScale;
    /**
     * Null on packets from the public constructor; when set, it is written after the points behind
     * a presence flag and is limited to 64 characters on the wire.
     */
    @Nullable
    private final String casterName;

    /**
     * Public entry point for building the packet; it delegates with a null caster name, so encode
     * writes a false flag and no string.
     */
    public DivinationPathUpdateS2C(UUID ribbonId,
                                   UUID taskId,
                                   int color,
                                   List<Vec3> polyline,
                                   int ttl,
                                   float baseAlpha,
                                   float skillFactor,
                                   float thickness,
                                   double noiseMagnitude,
                                   long noiseSeed,
                                   double randomnessScale) {
        this(ribbonId, taskId, color, polyline, ttl, baseAlpha, skillFactor, thickness,
                noiseMagnitude, noiseSeed, randomnessScale, null);
    }

    /**
     * Private, so a caster name can only be attached through forWatcher.
     */
    private DivinationPathUpdateS2C(UUID ribbonId,
                                    UUID taskId,
                                    int color,
                                    List<Vec3> polyline,
                                    int ttl,
                                    float baseAlpha,
                                    float skillFactor,
                                    float thickness,
                                    double noiseMagnitude,
                                    long noiseSeed,
                                    double randomnessScale,
                                    @Nullable String casterName) {
        this.ribbonId = ribbonId;
        this.taskId = taskId;
        this.color = color;
        this.polyline = new ArrayList<>(polyline);
        this.ttl = ttl;
        this.baseAlpha = baseAlpha;
        this.skillFactor = skillFactor;
        this.thickness = thickness;
        this.noiseMagnitude = noiseMagnitude;
        this.noiseSeed = noiseSeed;
        this.randomnessScale = randomnessScale;
        this.casterName = casterName;
    }

    /** Returns a copy of this packet that carries the caster's name for Watcher recipients. */
    public DivinationPathUpdateS2C forWatcher(@Nullable String casterName) {
        // Reuses every field of this packet, so ribbonId and taskId stay the same and only
        // casterName changes; passing null gives a packet with the same content as this one.
        return new DivinationPathUpdateS2C(ribbonId, taskId, color, polyline, ttl, baseAlpha,
                skillFactor, thickness, noiseMagnitude, noiseSeed, randomnessScale, casterName);
    }

    /**
     * Reads in the same order encode writes. Shifting any read misaligns everything after it, and
     * some swaps fail silently: swapping the color and ttl reads just exchanges their values,
     * because both are ints.
     */
    public DivinationPathUpdateS2C(FriendlyByteBuf buf) {
        this.ribbonId = buf.readUUID();
        this.taskId = buf.readUUID();
        this.color = buf.readInt();
        this.ttl = buf.readInt();
        this.baseAlpha = buf.readFloat();
        this.skillFactor = buf.readFloat();
        this.thickness = buf.readFloat();
        this.noiseMagnitude = buf.readDouble();
        this.noiseSeed = buf.readLong();
        this.randomnessScale = buf.readDouble();
        int count = buf.readInt();
        // count sizes the list up front; with a count of 3 the loop consumes 3 points × 3 doubles
        // × 8 bytes = 72 bytes of coordinates.
        this.polyline = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            this.polyline.add(new Vec3(x, y, z));
        }
        // The flag is read first, and when it is false no string bytes follow it; readUtf(64)
        // rejects a longer string.
        this.casterName = buf.readBoolean() ? buf.readUtf(64) : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(ribbonId);
        buf.writeUUID(taskId);
        buf.writeInt(color);
        buf.writeInt(ttl);
        buf.writeFloat(baseAlpha);
        buf.writeFloat(skillFactor);
        buf.writeFloat(thickness);
        buf.writeDouble(noiseMagnitude);
        buf.writeLong(noiseSeed);
        buf.writeDouble(randomnessScale);
        // The count goes before the points so the reader knows how many triples to consume; an
        // empty polyline writes 0 and no coordinates.
        buf.writeInt(polyline.size());
        for (Vec3 p : polyline) {
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
        }
        // The presence flag is what lets a null name cross the wire; the reader checks it before
        // calling readUtf.
        buf.writeBoolean(casterName != null);
        if (casterName != null) {
            buf.writeUtf(casterName, 64);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The queued lambda captures the packet's fields, including the list, and passes
        // casterName last, possibly null.
        ctx.enqueueWork(() -> DivinationRibbonClient.addRibbon(
                ribbonId, taskId, color, polyline, ttl,
                baseAlpha, skillFactor, thickness,
                noiseMagnitude, noiseSeed, randomnessScale,
                casterName));
        ctx.setPacketHandled(true);
    }

    /**
     * Static counterpart of the buffer constructor, usable as a method reference for decoding.
     */
    public static DivinationPathUpdateS2C decode(FriendlyByteBuf buf) {
        return new DivinationPathUpdateS2C(buf);
    }
}

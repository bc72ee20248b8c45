/*
 * Carries a dust particle with a fixed layout. The sender gives color, scale, position and motion;
 * toByte writes four floats and then six doubles, and the buffer constructor reads them back in
 * the same order. On arrival, handle queues the spawn onto the main thread through DistExecutor
 * for the client dist only, and spawn adds the particle to the client's current level. There is no
 * type tag, so this packet can only ever show dust.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: one colored dust particle at a position with a motion, shown only to the
 * players it is sent to.
 */
public class SendDustParticleS2C {
    /**
     * Color channels go straight into the dust options' color vector; nothing here clamps them.
     */
    private final float red;
    private final float green;
    private final float blue;
    private final float scale;
    private final double x;
    private final double y;
    private final double z;
    private final double motionX;
    private final double motionY;
    private final double motionZ;

    public SendDustParticleS2C(float red, float green, float blue, float scale,
                               double x, double y, double z, double motionX, double motionY, double motionZ) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.scale = scale;
        this.x = x;
        this.y = y;
        this.z = z;
        this.motionX = motionX;
        this.motionY = motionY;
        this.motionZ = motionZ;
    }

    /**
     * Must read in exactly the order toByte writes; reading a double where a float was written
     * would misalign every field after it.
     */
    public SendDustParticleS2C(FriendlyByteBuf buf) {
        this.red = buf.readFloat();
        this.green = buf.readFloat();
        this.blue = buf.readFloat();
        this.scale = buf.readFloat();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.motionX = buf.readDouble();
        this.motionY = buf.readDouble();
        this.motionZ = buf.readDouble();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(red);
        buf.writeFloat(green);
        buf.writeFloat(blue);
        buf.writeFloat(scale);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeDouble(motionX);
        buf.writeDouble(motionY);
        buf.writeDouble(motionZ);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::spawn));
        context.setPacketHandled(true);
        return true;
    }

    private void spawn() {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded client level there is nowhere to add the particle, so it is dropped.
        if (mc.level == null) return;
        mc.level.addParticle(new DustParticleOptions(new Vector3f(red, green, blue), scale),
                x, y, z, motionX, motionY, motionZ);
    }
}

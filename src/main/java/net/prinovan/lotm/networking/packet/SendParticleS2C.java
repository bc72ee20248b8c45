/*
 * Sends a particle whose options are either dust or a bare registered type, marked by a one-byte
 * tag. toByte writes the tag, then the kind-specific part (four floats for dust, a registry id
 * otherwise), then the shared position and delta. The buffer constructor reads the tag first to
 * decide which part follows. handle queues spawn on the main thread for the client dist, and spawn
 * skips a packet whose particle could not be rebuilt.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: one particle at a position with a motion, shown only to the players it is
 * sent to. Types without settings travel as their registry id; dust also carries its color and
 * scale.
 */
public class SendParticleS2C {
    /**
     * Wire tags; the reader treats any byte other than DUST as the id branch.
     */
    private static final byte SIMPLE = 0;
    private static final byte DUST = 1;

    /**
     * Null on the receiving side when the id read back does not resolve to usable options; spawn
     * checks for it.
     */
    @Nullable
    private final ParticleOptions particle;
    private final double x;
    private final double y;
    private final double z;
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;

    public SendParticleS2C(ParticleOptions particle, double x, double y, double z,
                           double deltaX, double deltaY, double deltaZ) {
        this.particle = particle;
        this.x = x;
        this.y = y;
        this.z = z;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
    }

    public SendParticleS2C(FriendlyByteBuf buf) {
        byte kind = buf.readByte();
        if (kind == DUST) {
            // Three floats in red, green, blue order, then the scale float, matching toByte's dust
            // branch.
            Vector3f color = new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat());
            this.particle = new DustParticleOptions(color, buf.readFloat());
        } else {
            // A type that is not registered here, or that needs settings, leaves no particle.
            ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(buf.readResourceLocation());
            this.particle = type instanceof ParticleOptions options ? options : null;
        }
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.deltaX = buf.readDouble();
        this.deltaY = buf.readDouble();
        this.deltaZ = buf.readDouble();
    }

    public void toByte(FriendlyByteBuf buf) {
        // Dust is sent by value because its color and scale cannot be rebuilt from the type id
        // alone.
        if (particle instanceof DustParticleOptions dust) {
            buf.writeByte(DUST);
            buf.writeFloat(dust.getColor().x());
            buf.writeFloat(dust.getColor().y());
            buf.writeFloat(dust.getColor().z());
            buf.writeFloat(dust.getScale());
        } else {
            buf.writeByte(SIMPLE);
            // A null particle and a type missing from the registry both leave no id and throw, so
            // an unsendable particle fails while encoding.
            ResourceLocation id = particle == null ? null : BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType());
            if (id == null) {
                throw new IllegalArgumentException("Particle " + particle + " has no registered type");
            }
            buf.writeResourceLocation(id);
        }
        // Shared tail for both kinds; the reader takes these six doubles after the kind-specific
        // part.
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeDouble(deltaX);
        buf.writeDouble(deltaY);
        buf.writeDouble(deltaZ);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::spawn));
        context.setPacketHandled(true);
        return true;
    }

    private void spawn() {
        Minecraft mc = Minecraft.getInstance();
        // Either a missing client level or an unrebuilt particle drops the packet silently.
        if (mc.level == null || particle == null) return;
        mc.level.addParticle(particle, x, y, z, deltaX, deltaY, deltaZ);
    }
}

package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: shakes the local camera at the given strength, fading out over the ticks.
 */
public class CameraShakeS2C {
    private final float strength;
    private final int ticks;

    public CameraShakeS2C(float strength, int ticks) {
        this.strength = strength;
        this.ticks = ticks;
    }

    public CameraShakeS2C(FriendlyByteBuf buf) {
        this.strength = buf.readFloat();
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeFloat(strength);
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.addCameraShake(strength, ticks)));
        context.setPacketHandled(true);
        return true;
    }
}

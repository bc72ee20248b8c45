/*
 * Carries one boolean, written and read as a single byte. On arrival it queues a call to
 * ClientUtil.setShadowWorld with that value on the main thread, routed through DistExecutor for
 * the client dist only. The flag is passed on as is; the packet does not compare it with the
 * client's current state.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: whether the local player is inside the shadow world.
 */
public class ShadowWorldS2C {
    private final boolean inside;

    public ShadowWorldS2C(boolean inside) {
        this.inside = inside;
    }

    public ShadowWorldS2C(FriendlyByteBuf buf) {
        this.inside = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(inside);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.setShadowWorld(inside)));
        context.setPacketHandled(true);
        return true;
    }
}

package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: whether the local player has left the body in the nightmare state, so the
 * client matches its flag, physics and gravity.
 */
public class SyncNightmareStateS2C {
    /**
     * True when the soul has left the body, false once it is back.
     */
    private final boolean soul;

    public SyncNightmareStateS2C(boolean soul) {
        this.soul = soul;
    }

    public SyncNightmareStateS2C(FriendlyByteBuf buf) {
        this.soul = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(soul);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier reaches ClientUtil only on the client dist, so flag, physics and
        // gravity change only client-side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.syncNightmareState(soul)));
        context.setPacketHandled(true);
        return true;
    }
}

package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;

/**
 * Client-to-server, no payload: asks for the short left-click cooldown, which the server starts on
 * the sender's client, so one click sends one block mark however many click events fire.
 */
public class RequestCooldownSetC2S {
    /** Half a second. */
    public static final int COOLDOWN_TICKS = 10;

    public RequestCooldownSetC2S() {
    }

    public RequestCooldownSetC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The server only echoes the cooldown back to the sender. The client starts it when
            // SyncLeftclickCooldownS2C arrives.
            LOTMNetworkHandler.sendToPlayer(new SyncLeftclickCooldownS2C(COOLDOWN_TICKS), player);
        });
        context.setPacketHandled(true);
        return true;
    }
}

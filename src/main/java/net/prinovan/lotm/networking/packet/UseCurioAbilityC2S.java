/*
 * Sends a payload-free key-press signal. On the server, the sender is passed to
 * CuriosAbilityUtil.useAll, which decides what each worn artifact does.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.CuriosAbilityUtil;

/** Client → Server: the player pressed the worn artifact key; every worn artifact is worked. */
public class UseCurioAbilityC2S {

    /**
     * There is no payload, so the constructor, buffer constructor and toByte are all empty but
     * keep the shape every packet here shares.
     */
    public UseCurioAbilityC2S() {
    }

    public UseCurioAbilityC2S(FriendlyByteBuf buffer) {
    }

    public void toByte(FriendlyByteBuf buffer) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A packet with no sender is dropped, so useAll always receives a player.
            if (player != null) {
                CuriosAbilityUtil.useAll(player);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}

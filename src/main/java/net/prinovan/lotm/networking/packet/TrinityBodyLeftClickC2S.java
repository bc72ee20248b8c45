/*
 * Sends a payload-free left-click signal for the Trinity Body ability. It implements LeftClickType
 * so left-click handling can send it, and on the server it checks the held item before opening the
 * next head menu.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click with Trinity Body opens the ability menu of the next
 * head in turn.
 */
public class TrinityBodyLeftClickC2S implements LeftClickType {

    public TrinityBodyLeftClickC2S() {
    }

    public TrinityBodyLeftClickC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The server checks the main hand itself, so a packet that arrives while anything else
            // is held does nothing.
            if (!(player.getMainHandItem().getItem() instanceof TrinityBody)) return;
            // Choosing which head comes next is left entirely to TrinityBody.
            TrinityBody.openHeadMenu(player);
        });
        context.setPacketHandled(true);
        return true;
    }
}

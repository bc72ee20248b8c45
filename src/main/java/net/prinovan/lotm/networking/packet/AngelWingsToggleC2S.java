package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.AngelWingsUtil;

/**
 * Client-to-server, no payload: turns the sender's angel wings on or off.
 */
public class AngelWingsToggleC2S {

    public AngelWingsToggleC2S() {
    }

    /**
     * The payload is empty, so nothing is read.
     */
    public AngelWingsToggleC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    /**
     * Wings need sequence 2 or stronger. A refused toggle still resends the real state, because the
     * client flipped its own copy before asking.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            boolean active = AngelWingsUtil.isActive(player);
            // Only turning the wings on is gated; an active player can always turn them off.
            if (!active && !AngelWingsUtil.meetsRequirements(player)) {
                player.displayClientMessage(Component.literal("Your wings have not yet grown.")
                        .withStyle(ChatFormatting.RED), true);
                AngelWingsUtil.sendTo(player, player);
                return;
            }
            // The server flips its own state, not a value sent by the client, so a stale client
            // copy cannot pick the result.
            AngelWingsUtil.setActive(player, !active);
        });
        context.setPacketHandled(true);
        return true;
    }
}

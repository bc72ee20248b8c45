/*
 * Cycles the sender's ice magic mode, stored as an int in the player's persistent data under
 * "iceMagicMode", and shows the new mode on the action bar. The packet has no body, so decode
 * ignores the buffer and encode writes nothing.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.IceMagic;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

public class IceMagicCycleC2S implements LeftClickType {

    public static IceMagicCycleC2S decode(FriendlyByteBuf buf) {
        return new IceMagicCycleC2S();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.level().isClientSide()) return;
            int mode = player.getPersistentData().getInt("iceMagicMode");
            int max = IceMagic.maxMode(player);
            // Steps through 1 to max and wraps around. With max 3, the mode goes 1→2, 2→3 and 3→1;
            // a stored 0 (getInt's result for an absent key) or any out-of-range value restarts at
            // 1, and a max of 1 or less always gives 1.
            mode = (mode >= 1 && mode < max) ? mode + 1 : 1;
            player.getPersistentData().putInt("iceMagicMode", mode);
            player.displayClientMessage(
                    Component.literal("Ice Magic: ")
                            .withStyle(ChatFormatting.WHITE)
                            .append(IceMagic.modeDisplay(mode)),
                    true);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}

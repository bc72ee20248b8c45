/*
 * Handles a left click with Performance on the server: it checks the sender holds a Performance
 * item and can perform something, then steps the highlighted sequence down by one, wrapping back
 * to 9 below the lowest performable sequence. The new choice is stored in the player's persistent
 * data under "puppetPerformanceChoice" and named on the action bar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Performance;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click with Performance highlights the next part to take
 * up, stepping from sequence 9 down to the lowest performable one and then back to 9.
 */
public class PerformanceCycleC2S implements LeftClickType {

    public PerformanceCycleC2S() {
    }

    public PerformanceCycleC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Any other main-hand item drops the packet without a message.
            if (!(player.getMainHandItem().getItem() instanceof Performance)) return;
            // Checked before stepping, so a player with nothing to perform gets the red message
            // and the stored choice stays as it was.
            if (!Performance.canPerformAnything(player)) {
                player.displayClientMessage(Component.literal("There is nothing behind you to play.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // Example at sequence 6: 9 -> 8 -> 7 -> 9.
            int current = Performance.highlighted(player);
            // With lowest 7 and current 7, 6 < 7 gives 9; with current 8, 7 is not below 7 and
            // gives 7. A current value already below the lowest also wraps to 9.
            int next = current - 1 < Performance.lowestPerformable(player) ? 9 : current - 1;
            player.getPersistentData().putInt("puppetPerformanceChoice", next);
            player.displayClientMessage(Component.literal("Next part: ").withStyle(ChatFormatting.DARK_PURPLE)
                    .append(Performance.sequenceDisplay(next)), true);
        });
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Turns a payload-free left click into a change of the sender's spirit-command settings. The
 * server inspects the main-hand item and either lets Spirit Channeling cycle its own mode, or
 * edits the spirit-holder capability and reports both settings on the action bar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritChanneling;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UndeadControl;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritCommanding;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click on air with a spirit-commanding ability cycles the
 * command given to owned entities; with shift it toggles broadcast mode instead.
 */
public class UndeadControlCycleC2S implements LeftClickType {

    public UndeadControlCycleC2S() {
    }

    public UndeadControlCycleC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Item held = player.getMainHandItem().getItem();
            // Checked first, so Spirit Channeling never reaches the capability edit below and
            // never shows the broadcast/mode message.
            if (held instanceof SpiritChanneling) {
                // Spirit Channeling has its own channel/command switch.
                SpiritChanneling.cycleMode(player);
                return;
            }
            // Only these two items edit the capability; with any other item, nothing happens.
            if (!(held instanceof UndeadControl) && !(held instanceof SleeplessSpiritCommanding)) return;
            // If the player has no spirit-holder data, nothing changes and no message is shown.
            OwnershipUtils.getSpiritHolderData(player).ifPresent(cap -> {
                // Shift changes only the broadcast flag and plain clicks change only the command
                // mode, so one click never changes both.
                if (player.isShiftKeyDown()) {
                    cap.toggleBroadcastMode();
                } else {
                    cap.cycleCommandMode();
                }
                // Read after the change, so the message shows the new state, e.g. Broadcast: ON
                // after a shift-click that turned it on.
                boolean broadcast = cap.isBroadcastMode();
                player.displayClientMessage(Component.literal("Broadcast: ").withStyle(ChatFormatting.WHITE)
                        .append(broadcast ? Component.literal("ON").withStyle(ChatFormatting.GREEN)
                                : Component.literal("OFF").withStyle(ChatFormatting.RED))
                        .append(Component.literal("   Mode: ").withStyle(ChatFormatting.WHITE))
                        .append(OwnershipUtils.getCommandTypeDisplay(cap.getCommandMode())), true);
            });
        });
        context.setPacketHandled(true);
        return true;
    }
}

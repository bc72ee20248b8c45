package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApotheosisLayer;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Client-to-server, no payload: the sender begins the apotheosis from sequence 1 to 0.
 */
public class BeginApotheosisC2S {

    public BeginApotheosisC2S() {
    }

    public BeginApotheosisC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    /**
     * Readiness is checked again on the server, since the button only reflects the state when the
     * menu opened. The sequence 0 characteristic of the player's own pathway is consumed as the
     * apotheosis begins.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (!BeyonderCharacteristic.isReadyForApotheosis(player)) {
                player.displayClientMessage(Component.literal("You are not ready for your apotheosis.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // Read once and used both to pick the characteristic and to start the apotheosis, so
            // both always agree.
            BeyonderClass pathway = BeyonderUtil.getPathway(player);
            // Only the main inventory and hotbar are searched; armor and offhand slots are not.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.getItem() instanceof BeyonderCharacteristic characteristic
                        && characteristic.getPathway(stack) == pathway
                        && characteristic.getSequence(stack) == 0) {
                    // Takes one item from the stack, and the break stops after the first match, so
                    // exactly one characteristic is used even when several qualify.
                    stack.shrink(1);
                    break;
                }
            }
            ApotheosisLayer.begin(player, pathway);
        });
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Server-side handling for a left-click packet that carries no data. It acts only when the
 * main-hand ability's empty left click is this packet. Sneaking steps a stored seal-strengthening
 * counter. Otherwise, the held ability is swapped for the door-layering item. Every change runs in
 * work queued on the server thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

public class SealStrengtheningLeftClickC2S implements LeftClickType {
    public SealStrengtheningLeftClickC2S() {
    }

    /**
     * Reads nothing, matching toByte, which writes nothing.
     */
    public SealStrengtheningLeftClickC2S(final FriendlyByteBuf buf) {
    }

    public void toByte(final FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(final Supplier<NetworkEvent.Context> supplier) {
        final NetworkEvent.Context context = supplier.get();
        final ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Only the ability whose left click sends this packet may be cycled or swapped.
            if (!(player.getMainHandItem().getItem() instanceof LeftClickHandlerSkill skill)
                    || !(skill.getleftClickEmpty() instanceof SealStrengtheningLeftClickC2S)) {
                return;
            }
            if (player.isShiftKeyDown()) {
                CompoundTag tag = player.getPersistentData();
                int x = tag.getInt("sealStrengtheningItemValue");
                // The counter cycles from 1 to 10. An unset tag reads 0 and becomes 1, 9 becomes
                // 10, and 10 or anything larger wraps back to 1.
                if (x <= 9) {
                    tag.putInt("sealStrengtheningItemValue", x + 1);
                } else {
                    tag.putInt("sealStrengtheningItemValue", 1);
                }
            } else {
                // Replaces the whole main-hand stack with a fresh default door-layering stack.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemInit.DOOR_LAYERING.get().getDefaultInstance());
            }
        });
        // Returns true at once, before the queued work has run.
        return true;
    }
}

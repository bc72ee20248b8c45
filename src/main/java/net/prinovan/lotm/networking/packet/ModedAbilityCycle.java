package net.prinovan.lotm.networking.packet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.item.BeyonderAbilities.ModeAliasItem;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;

/**
 * The shared server side of the left-click cycle packets of moded abilities: advances the
 * sender's shape and names the new one on the action bar.
 */
final class ModedAbilityCycle {
    private ModedAbilityCycle() {
    }

    /**
     * Cycles only while the sender holds the family in the main hand: its root item, one of its
     * shape items, or an alias item pinning one of its shapes. Anything else is ignored, so a
     * packet sent with another item in hand changes nothing.
     */
    static void cycle(ServerPlayer player, Item family) {
        // An item that is not a ModedAbility has no shapes, so the packet is ignored.
        if (!(family instanceof ModedAbility moded)) return;
        Item held = player.getMainHandItem().getItem();
        boolean holdsFamily = held == family || moded.isFamilyMember(held)
                || (held instanceof ModeAliasItem alias && alias.getParent() == family);
        if (!holdsFamily) return;
        moded.cycle(player);
        // Read after cycling, so the action bar names the shape just chosen.
        int mode = moded.activeMode(player);
        player.displayClientMessage(Component.empty()
                .append(new ItemStack(family).getHoverName().copy().withStyle(ChatFormatting.WHITE))
                .append(Component.literal(": ").withStyle(ChatFormatting.WHITE))
                .append(moded.modeName(mode)), true);
    }
}

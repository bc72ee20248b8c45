/*
 * Triggers the ability of every CuriosItem the player wears in any Curios slot, counting those
 * whose useCurioAbility returns true. When none report use, it shows a message on the action bar.
 */
package net.prinovan.lotm.util;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.item.OtherItems.CuriosItems.CuriosItem;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosAbilityUtil {

    private CuriosAbilityUtil() {
    }

    public static int useAll(ServerPlayer player) {
        int used = 0;
        for (Map.Entry<String, ICurioStacksHandler> entry :
                CuriosApi.getCuriosInventory(player).map(handler -> handler.getCurios().entrySet()).orElse(Map.<String, ICurioStacksHandler>of().entrySet())) {
            String identifier = entry.getKey();
            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                ItemStack stack = stacks.getStackInSlot(slot);
                if (stack.isEmpty() || !(stack.getItem() instanceof CuriosItem curio)) {
                    continue;
                }
                // Context for this slot: identifier, wearer and index, marked as not cosmetic and
                // visible.
                SlotContext context = new SlotContext(identifier, player, slot, false, true);
                if (curio.useCurioAbility(player, stack, context)) {
                    used++;
                }
            }
        }
        // Shown only when no worn curio reported use, which includes wearing nothing at all.
        if (used == 0) {
            player.displayClientMessage(Component.literal("Nothing you are wearing answers.")
                    .withStyle(ChatFormatting.DARK_GRAY), true);
        }
        return used;
    }
}

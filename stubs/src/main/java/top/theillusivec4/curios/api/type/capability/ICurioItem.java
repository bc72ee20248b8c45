// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICurioItem: an item's behaviour in a curio slot (tick, equip, unequip, whether it may go there).
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Called each tick of the wearer while the stack is in a curio slot. */
    default void curioTick(SlotContext slotContext, ItemStack stack) {
    }

    /** Called when the stack is put into the slot (prevStack was there before). */
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    /** Called when the stack is taken out of the slot (newStack replaces it). */
    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }
}

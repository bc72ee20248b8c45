// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandler: an inventory of slots that items can be inserted into and extracted from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    /**
     * No insertItem here, unlike NeoForge.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Takes up to amount from the slot and returns it; with simulate nothing changes. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}

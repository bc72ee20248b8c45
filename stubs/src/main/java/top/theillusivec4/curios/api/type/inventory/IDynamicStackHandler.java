// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: the stacks of one curio slot type, which can grow or shrink.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
    @Override
    void setStackInSlot(int slot, ItemStack stack);

    @Override
    int getSlots();

    @Override
    ItemStack getStackInSlot(int slot);

    /** The stack the slot held at the last tick (for equip/unequip detection). */
    ItemStack getPreviousStackInSlot(int slot);

    void setPreviousStackInSlot(int slot, ItemStack stack);

    void grow(int amount);

    void shrink(int amount);
}

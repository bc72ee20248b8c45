// Stand-in for the host's net.minecraft.world.inventory.ContainerListener: told when a menu's slot or data changes.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotIndex, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int dataIndex, int value);
}

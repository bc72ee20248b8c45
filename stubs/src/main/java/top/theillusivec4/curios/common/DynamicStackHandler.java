// Stand-in for Curios' dynamic stack handler: an ItemStackHandler that can change size and remembers last tick's stacks.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler extends ItemStackHandler implements IDynamicStackHandler {
    private List<ItemStack> previousStacks = new ArrayList<>();

    public DynamicStackHandler(int size) {
        super(size);
        for (int i = 0; i < size; i++) previousStacks.add(ItemStack.EMPTY);
    }

    @Override
    public ItemStack getPreviousStackInSlot(int slot) {
        validateSlotIndex(slot);
        return previousStacks.get(slot);
    }

    @Override
    public void setPreviousStackInSlot(int slot, ItemStack stack) {
        validateSlotIndex(slot);
        previousStacks.set(slot, stack);
    }

    @Override
    public void grow(int amount) {
        for (int i = 0; i < amount; i++) {
            stacks.add(ItemStack.EMPTY);
            previousStacks.add(ItemStack.EMPTY);
        }
    }

    /** Removes slots from the end; the stacks in them are returned to the caller through the list. */
    @Override
    public void shrink(int amount) {
        for (int i = 0; i < amount && !stacks.isEmpty(); i++) {
            stacks.remove(stacks.size() - 1);
            previousStacks.remove(previousStacks.size() - 1);
        }
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        previousStacks = new ArrayList<>();
        for (int i = 0; i < size; i++) previousStacks.add(ItemStack.EMPTY);
    }
}

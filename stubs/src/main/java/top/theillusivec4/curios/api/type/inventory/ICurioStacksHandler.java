// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: the stacks (and cosmetic stacks) of one slot type on one entity.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    int getSlots();

    String getIdentifier();

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt);
}

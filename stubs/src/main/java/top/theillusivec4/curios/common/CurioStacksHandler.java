// Stand-in for Curios' curio stacks handler: the stacks and cosmetic stacks of one slot type on one entity.
package top.theillusivec4.curios.common;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Only the stacks and cosmetic stacks are kept here; Curios' own handler also carries per-slot
 * render toggles and slot-count modifiers, which this stub lacks.
 */
public class CurioStacksHandler implements ICurioStacksHandler {
    private final String identifier;
    private final boolean cosmetic;
    private final DynamicStackHandler stacks;
    private final DynamicStackHandler cosmeticStacks;

    public CurioStacksHandler(String identifier, int size, boolean cosmetic) {
        this.identifier = identifier;
        this.cosmetic = cosmetic;
        this.stacks = new DynamicStackHandler(size);
        this.cosmeticStacks = new DynamicStackHandler(cosmetic ? size : 0);
    }

    @Override
    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    @Override
    public IDynamicStackHandler getCosmeticStacks() {
        return cosmeticStacks;
    }

    @Override
    public int getSlots() {
        return stacks.getSlots();
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.put("Stacks", stacks.serializeNBT(provider));
        tag.put("Cosmetics", cosmeticStacks.serializeNBT(provider));
        return tag;
    }

    /** Reads the saved stacks; the slot count stays what the slot type says. */
    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        int size = stacks.getSlots();
        int cosmeticSize = cosmeticStacks.getSlots();
        stacks.deserializeNBT(provider, nbt.getCompound("Stacks"));
        cosmeticStacks.deserializeNBT(provider, nbt.getCompound("Cosmetics"));
        if (stacks.getSlots() != size) resize(stacks, size);
        if (cosmeticStacks.getSlots() != cosmeticSize) resize(cosmeticStacks, cosmeticSize);
    }

    private static void resize(DynamicStackHandler handler, int size) {
        if (handler.getSlots() < size) {
            handler.grow(size - handler.getSlots());
        } else {
            handler.shrink(handler.getSlots() - size);
        }
    }
}

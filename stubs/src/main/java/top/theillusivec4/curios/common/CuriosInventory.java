// Stand-in for Curios' curios inventory: one entity's curio slots by type (sized from the slot data), saved as an entity attachment.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosInventory implements ICuriosItemHandler, INBTSerializable<CompoundTag> {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (ISlotType type : CuriosSlots.getEntitySlots(wearer.getType())) {
            curios.put(type.getIdentifier(), new CurioStacksHandler(type.getIdentifier(), type.getSize(), type.hasCosmetic()));
        }
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        List<SlotResult> all = find(filter, null);
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(0));
    }

    private List<SlotResult> find(Predicate<ItemStack> filter, List<String> identifiers) {
        List<SlotResult> out = new ArrayList<>();
        for (Map.Entry<String, ICurioStacksHandler> e : curios.entrySet()) {
            if (identifiers != null && !identifiers.contains(e.getKey())) continue;
            IDynamicStackHandler stacks = e.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    // Each result is marked visible here, because this stub has no render toggles;
                    // Curios takes visibility from the slot's render setting.
                    out.add(new SlotResult(new SlotContext(e.getKey(), wearer, i, false, true), stack));
                }
            }
        }
        return out;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, ICurioStacksHandler> e : curios.entrySet()) {
            tag.put(e.getKey(), e.getValue().serializeNBT(provider));
        }
        return tag;
    }

    /** Reads saved stacks into the slot types this entity has; a type that no longer exists is dropped. */
    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        for (Map.Entry<String, ICurioStacksHandler> e : curios.entrySet()) {
            if (nbt.contains(e.getKey())) {
                e.getValue().deserializeNBT(provider, nbt.getCompound(e.getKey()));
            }
        }
    }
}

/*
 * Keeps a count per recorded item in first-recorded order, writes it to NBT as a list of compounds
 * holding an id and a copy count, and rebuilds the map from that list on load.
 */
package net.prinovan.lotm.capabilities.scribed_abilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

/**
 * Recorded abilities by item, saved by item registry id; ids no longer registered are dropped on
 * load.
 */
public class ScribedAbilitiesCapability implements IScribedAbilitiesCapability, INBTSerializable<CompoundTag> {
    /**
     * Insertion order is kept: counting a repeat updates the value in place, so the item keeps its
     * first position unless it is removed and recorded again.
     */
    private final Map<Item, Integer> scribedAbilities = new LinkedHashMap<>();

    @Override
    public Map<Item, Integer> getScribedAbilities() {
        return scribedAbilities;
    }

    @Override
    public void addAbility(Item ability) {
        // A new item starts at 1 and a repeat adds 1, so recording the same item twice stores 2.
        scribedAbilities.merge(ability, 1, Integer::sum);
    }

    @Override
    public void removeAbility(Item ability) {
        scribedAbilities.remove(ability);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Map.Entry<Item, Integer> entry : scribedAbilities.entrySet()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(entry.getKey());
            if (id == null) continue;
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Ability", id.toString());
            entryTag.putInt("Copies", entry.getValue());
            list.add(entryTag);
        }
        tag.put("ScribedAbilities", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Cleared first so loading replaces the current map instead of adding to it.
        scribedAbilities.clear();
        ListTag list = tag.getList("ScribedAbilities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entryTag.getString("Ability"));
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) continue;
            // A missing Copies entry reads as 0 and becomes 1, and a stored -3 also loads as 1, so
            // every loaded ability counts at least one copy.
            scribedAbilities.put(BuiltInRegistries.ITEM.get(id), Math.max(1, entryTag.getInt("Copies")));
        }
    }
}

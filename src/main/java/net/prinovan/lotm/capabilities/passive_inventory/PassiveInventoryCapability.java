/*
 * Keeps two id sets for passives: which ones the player has toggled on and which ones are
 * currently sustained. The tick code in PassiveInventoryUtil marks a toggled passive as sustained
 * only when its drain is paid, and the stat-bonus code reads the sustained set. Only the toggled
 * set is saved to NBT. copyFrom carries both sets across.
 */
package net.prinovan.lotm.capabilities.passive_inventory;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class PassiveInventoryCapability implements IPassiveInventoryCapability, INBTSerializable<CompoundTag> {

    /**
     * Ids the player has switched on; a subset of these appears in sustained after each paid tick.
     */
    private final Set<ResourceLocation> toggledOn = new HashSet<>();
    private final Set<ResourceLocation> sustained = new HashSet<>();

    @Override
    public boolean isToggledOn(ResourceLocation passiveId) {
        return toggledOn.contains(passiveId);
    }

    @Override
    public void setToggledOn(ResourceLocation passiveId, boolean on) {
        if (on) {
            toggledOn.add(passiveId);
        } else {
            // Switching a passive off also drops it from sustained, so its stat bonus stops at
            // once instead of lasting until the next tick.
            toggledOn.remove(passiveId);
            sustained.remove(passiveId);
        }
    }

    @Override
    public boolean isSustained(ResourceLocation passiveId) {
        return sustained.contains(passiveId);
    }

    @Override
    public void setSustained(ResourceLocation passiveId, boolean isSustained) {
        if (isSustained) {
            sustained.add(passiveId);
        } else {
            sustained.remove(passiveId);
        }
    }

    @Override
    public Set<ResourceLocation> getSustainedIds() {
        // Returns the live set, so a caller iterating it sees later changes, and anything it
        // removes changes this state.
        return sustained;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (ResourceLocation id : toggledOn) {
            list.add(StringTag.valueOf(id.toString()));
        }
        // Sustained ids are not written; the next payment tick rebuilds them.
        tag.put("toggledOn", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Both sets are cleared first, so a load starts from nothing and every passive begins
        // unsustained.
        toggledOn.clear();
        sustained.clear();
        // Type 8 selects string entries; if the key is missing or holds another type, the list is
        // empty and nothing is toggled on.
        ListTag list = nbt.getList("toggledOn", 8);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            // tryParse gives null for a malformed id, and that entry is skipped rather than
            // failing the whole load.
            if (id != null) {
                toggledOn.add(id);
            }
        }
    }

    public void copyFrom(PassiveInventoryCapability other) {
        toggledOn.clear();
        toggledOn.addAll(other.toggledOn);
        sustained.clear();
        sustained.addAll(other.sustained);
    }
}

/*
 * Declares per-player state for passives, keyed by id: whether each passive is toggled on, whether
 * it is currently sustained, and the set of sustained ids.
 */
package net.prinovan.lotm.capabilities.passive_inventory;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IPassiveInventoryCapability {
    boolean isToggledOn(ResourceLocation passiveId);
    void setToggledOn(ResourceLocation passiveId, boolean isOn);

    boolean isSustained(ResourceLocation passiveId);
    void setSustained(ResourceLocation passiveId, boolean isSustained);

    Set<ResourceLocation> getSustainedIds();
}

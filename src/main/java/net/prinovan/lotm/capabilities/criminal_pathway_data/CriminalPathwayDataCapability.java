/*
 * Holds an entity's criminal-pathway data: a set of ability items counted as demonic attributes,
 * and a point count per Devil. Both are written to and read from NBT as lists of small compound
 * entries, keyed by item registry id and Devil id. Reading replaces a collection only when its
 * list key is present, and it drops entries that no longer resolve. copyFrom duplicates both
 * collections from another instance.
 */
package net.prinovan.lotm.capabilities.criminal_pathway_data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.Devil;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.DevilInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

public class CriminalPathwayDataCapability implements ICriminalPathwayDataCapability, INBTSerializable<CompoundTag>{

    /**
     * The live set is returned by the getter below, so callers such as CriminalUtils can read it
     * directly without a copy.
     */
    private HashSet<SimpleAbilityItem> demonicAttributes = new HashSet<>();
    @Override
    public HashSet<SimpleAbilityItem> demonicAttributes() {
        return demonicAttributes;
    }

    @Override
    public void addDemonicAttribute(SimpleAbilityItem ability) {
        demonicAttributes.add(ability);
    }

    @Override
    public void removeDemonicAttribute(SimpleAbilityItem ability) {
        demonicAttributes.remove(ability);
    }


    /**
     * A Devil with no entry reads as zero in CriminalUtils.getDevilPoints; this map itself places
     * no bound on the values.
     */
    private HashMap<Devil, Integer> devilPoints = new HashMap<>();
    @Override
    public HashMap<Devil, Integer> devilPoints() {
        return devilPoints;
    }

    @Override
    public void setDevilPoint(Devil devil, int points) {
        devilPoints.put(devil, points);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        ListTag demonicAttributes = new ListTag();

        for (SimpleAbilityItem ability : this.demonicAttributes) {
            CompoundTag entryTag = new CompoundTag();
            // Abilities are stored by registry key so they can be looked up again by id on load.
            ResourceLocation itemID = BuiltInRegistries.ITEM.getKey(ability);
            entryTag.putString("Ability", itemID.toString());
            demonicAttributes.add(entryTag);
        }

        tag.put("demonicAttributes", demonicAttributes);



        ListTag devilPoints = new ListTag();

        for (Map.Entry<Devil, Integer> entry : this.devilPoints.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Devil", entry.getKey().getId());
            entryTag.putInt("Points", entry.getValue());
            devilPoints.add(entryTag);
        }

        tag.put("devilPoints", devilPoints);

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // 9 is the NBT list tag type and 10 the compound type, so only a list of compounds is
        // read; if the key is absent, the current attributes are kept.
        if (tag.contains("demonicAttributes", 9)) {
            ListTag demonicAttributes = tag.getList("demonicAttributes", 10);


            // Clearing happens only after the list is confirmed present, so loading replaces the
            // set instead of merging into it.
            CriminalPathwayDataCapability.this.demonicAttributes.clear();

            for (Tag abilityTag : demonicAttributes) {
                CompoundTag entryTag = (CompoundTag) abilityTag;

                ResourceLocation itemID = ResourceLocation.parse(entryTag.getString("Ability"));
                Item item = BuiltInRegistries.ITEM.get(itemID);

                // Ids that resolve to an item that is not a SimpleAbilityItem, such as a removed
                // ability, are silently skipped.
                if (item instanceof SimpleAbilityItem ability) {
                    CriminalPathwayDataCapability.this.demonicAttributes.add(ability);
                }
            }
        }

        if(tag.contains("devilPoints", 9)) {
            ListTag devilPoints = tag.getList("devilPoints", 10);

            CriminalPathwayDataCapability.this.devilPoints.clear();

            for (Tag listEntry : devilPoints) {
                CompoundTag entryTag = (CompoundTag) listEntry;
                // Unknown Devil ids yield null and are dropped below, so stale entries disappear
                // on the next save.
                Devil devil = DevilInit.getById(entryTag.getString("Devil"));
                int points = entryTag.getInt("Points");
                if(devil != null) {
                    this.devilPoints.put(devil,points);
                }
            }
        }
    }

    /**
     * New collections are built from the source's, so later adds or removes on either side don't
     * affect the other; the ability and Devil objects themselves are shared.
     */
    public void copyFrom(CriminalPathwayDataCapability source) {
        demonicAttributes = new HashSet<>(source.demonicAttributes);
        devilPoints = new HashMap<>(source.devilPoints);
    }
}

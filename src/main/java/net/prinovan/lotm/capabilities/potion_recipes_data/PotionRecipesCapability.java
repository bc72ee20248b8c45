/*
 * Stores, for each pathway, the set of sequence numbers whose potion recipes an entity knows.
 * giveRecipe and removeRecipe edit the map in place. NBT is written as a list of pathway entries,
 * each pairing the pathway's registry id with its sequence numbers. On load, the list is read back
 * through the same registry. copyFrom duplicates the map, giving each pathway its own set.
 */
package net.prinovan.lotm.capabilities.potion_recipes_data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;
import net.prinovan.lotm.init.BeyonderClassInit;

public class PotionRecipesCapability implements IPotionRecipesCapability, INBTSerializable<CompoundTag> {
    /**
     * Keys are pathway objects; each set holds sequence numbers such as 0 to 9, and a pathway with
     * no sequences left is removed.
     */
    private HashMap<BeyonderClass, HashSet<Integer>> recipes = new HashMap<>();

    @Override
    public HashMap<BeyonderClass, HashSet<Integer>> recipes() {
        // Returns the live map, so callers that change it change the stored recipes.
        return recipes;
    }

    @Override
    public void giveRecipe(BeyonderClass pathway, int sequence) {
        // Creates a pathway's set on first use; giving a sequence that is already there has no
        // effect.
        recipes.computeIfAbsent(pathway, k -> new HashSet<>()).add(sequence);
    }

    @Override
    public void removeRecipe(BeyonderClass pathway, int sequence) {
        if (recipes.containsKey(pathway)) {
            recipes.get(pathway).remove(sequence);
            // Empty sets are removed so a pathway key means at least one recipe is known.
            if (recipes.get(pathway).isEmpty()) {
                recipes.remove(pathway);
            }
        }
    }

    @Override
    public void removeAllRecipes() {
        recipes.clear();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag pathwaysList = new ListTag();
        
        for (Map.Entry<BeyonderClass, HashSet<Integer>> entry : recipes.entrySet()) {
            BeyonderClass pathway = entry.getKey();
            // A pathway missing from the registry has no id to save and is dropped from the
            // output.
            ResourceLocation id = BeyonderClassInit.getRegistry().getKey(pathway);
            if (id == null) {
                continue;
            }
            CompoundTag pathwayTag = new CompoundTag();
            pathwayTag.putString("Pathway", id.toString());
            
            ListTag sequencesList = new ListTag();
            for (Integer seq : entry.getValue()) {
                sequencesList.add(IntTag.valueOf(seq));
            }
            pathwayTag.put("Sequences", sequencesList);
            pathwaysList.add(pathwayTag);
        }
        
        tag.put("Recipes", pathwaysList);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        recipes.clear();
        if (nbt.contains("Recipes")) {
            // Type 10 selects compound entries, one per pathway.
            ListTag pathwaysList = nbt.getList("Recipes", 10);
            for (int i = 0; i < pathwaysList.size(); i++) {
                CompoundTag pathwayTag = pathwaysList.getCompound(i);
                ResourceLocation id = ResourceLocation.parse(pathwayTag.getString("Pathway"));
                // An id that the registry does not know is skipped, along with its sequences.
                BeyonderClass pathway = BeyonderClassInit.getRegistry().get(id);
                if (pathway != null) {
                    // Type 3 selects int entries; a missing list gives an empty set.
                    ListTag sequencesList = pathwayTag.getList("Sequences", 3);
                    HashSet<Integer> sequences = new HashSet<>();
                    for (int j = 0; j < sequencesList.size(); j++) {
                        sequences.add(sequencesList.getInt(j));
                    }
                    // Put replaces any earlier entry, so if the same pathway appears twice only
                    // the last entry is kept.
                    recipes.put(pathway, sequences);
                }
            }
        }
    }

    public void copyFrom(PotionRecipesCapability other) {
        recipes.clear();
        for (Map.Entry<BeyonderClass, HashSet<Integer>> entry : other.recipes.entrySet()) {
            // Each set is copied, so later edits to one entity do not show up in the other.
            recipes.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
    }
}

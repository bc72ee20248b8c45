package net.prinovan.lotm.capabilities.potion_recipes_data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.apprentice.ApprenticeSequence;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;

/**
 * Utility class for managing potion recipes.
 */
public class PotionRecipesUtil {

    /**
     * Gets the potions recipes data capability for a given entity.
     * @param livingEntity The entity to get data from.
     * @return An Optional containing the IPotionRecipesCapability.
     */
    public static Optional<IPotionRecipesCapability> getPotionRecipesData(LivingEntity livingEntity) {
        return PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).resolve();
    }

    /**
     * Gets the map of recipes for a given entity.
     * @param livingEntity The entity to get recipes for.
     * @return The HashMap of known potion recipes.
     */
    public static HashMap<BeyonderClass, HashSet<Integer>> getRecipes(LivingEntity livingEntity) {
        return getPotionRecipesData(livingEntity)
                .map(IPotionRecipesCapability::recipes)
                .orElseGet(HashMap::new);
    }

    /**
     * Checks if an entity has a specific recipe.
     * @param livingEntity The entity to check.
     * @param pathway The BeyonderClass pathway.
     * @param sequence The sequence of the recipe.
     * @return true if the entity has the recipe, false otherwise.
     */
    public static boolean haveRecipe(LivingEntity livingEntity, BeyonderClass pathway, int sequence) {
        HashMap<BeyonderClass, HashSet<Integer>> recipes = getRecipes(livingEntity);
        if (!recipes.containsKey(pathway)) {
            return false;
        }
        HashSet<Integer> sequences = recipes.get(pathway);
        return sequences.contains(sequence);
    }

    /**
     * Checks if an entity has a specific recipe, given the pathway name as a string.
     * @param livingEntity The entity to check.
     * @param pathwayName The string name of the BeyonderClass pathway.
     * @param sequence The sequence of the recipe.
     * @return true if the entity has the recipe, false otherwise.
     */
    public static boolean haveRecipe(LivingEntity livingEntity, String pathwayName, int sequence) {
        HashMap<BeyonderClass, HashSet<Integer>> recipes = getRecipes(livingEntity);
        // An unknown name gives a null pathway; the HashMap holds no null key, so the result is
        // false.
        BeyonderClass pathway = BeyonderClassInit.getBeyonderClassByName(pathwayName).orElse(null);
        if (!recipes.containsKey(pathway)) {
            return false;
        }
        HashSet<Integer> sequences = recipes.get(pathway);
        return sequences.contains(sequence);
    }

    /**
     * Checks if an entity has the recipe for a potion item.
     * @param livingEntity The entity to check.
     * @param itemStack The ItemStack of the potion.
     * @return true if the entity has the recipe, false otherwise.
     */
    public static boolean haveRecipe(LivingEntity livingEntity, ItemStack itemStack) {
        // Only the mod's potion item is checked; any other stack returns false.
        if (itemStack.is((Item) ItemInit.POTION.get())) {
            BeyonderClass pathway = BeyonderPotion.getPathway(itemStack);
            int sequence = BeyonderPotion.getSequence(itemStack);
            HashMap<BeyonderClass, HashSet<Integer>> recipes = getRecipes(livingEntity);
            if (!recipes.containsKey(pathway)) {
                return false;
            }
            HashSet<Integer> sequences = recipes.get(pathway);
            return sequences.contains(sequence);
        }
        return false;
    }

    /**
     * Gives a specific recipe to an entity.
     * @param livingEntity The entity to give the recipe to.
     * @param pathway The BeyonderClass pathway of the recipe.
     * @param sequence The sequence of the recipe.
     */
    public static void giveRecipe(LivingEntity livingEntity, BeyonderClass pathway, int sequence) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(recipes -> {
            // Apprentice holders run computeLearningRecipe before the recipe is stored, so it sees
            // the recipe as not yet known.
            if (ActingUtils.currentlyHavePathway(livingEntity, SequenceInit.APPRENTICE)) {
                ((ApprenticeSequence) SequenceInit.APPRENTICE).computeLearningRecipe(livingEntity, pathway, sequence);
            }
            recipes.giveRecipe(pathway, sequence);
        });
    }

    /**
     * Removes a specific recipe from an entity.
     * @param livingEntity The entity to remove the recipe from.
     * @param pathway The BeyonderClass pathway of the recipe.
     * @param sequence The sequence of the recipe.
     */
    public static void removeRecipe(LivingEntity livingEntity, BeyonderClass pathway, int sequence) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(recipes -> recipes.removeRecipe(pathway, sequence));
    }

    /**
     * Gives all possible recipes to an entity.
     * @param livingEntity The entity to give all recipes to.
     */
    public static void giveAllRecipes(LivingEntity livingEntity) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(recipes -> {
            for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
                // Sequences 0 to 9 inclusive, 10 recipes per pathway in the registry.
                for (int sequence = 0; sequence <= 9; sequence++) {
                    recipes.giveRecipe(pathway, sequence);
                }
            }
        });
    }

    /**
     * Removes all recipes from an entity.
     * @param livingEntity The entity to remove all recipes from.
     */
    public static void removeAllRecipes(LivingEntity livingEntity) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(IPotionRecipesCapability::removeAllRecipes);
    }

    /**
     * Gives all recipes from a specific pathway to an entity.
     * @param livingEntity The entity to give the recipes to.
     * @param pathway The BeyonderClass pathway.
     */
    public static void giveAllRecipesFromPathway(LivingEntity livingEntity, BeyonderClass pathway) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(recipes -> {
            // Sequences 0 to 9 inclusive for this pathway. Unlike giveRecipe, this skips the
            // Apprentice learning step.
            for (int sequence = 0; sequence <= 9; sequence++) {
                recipes.giveRecipe(pathway, sequence);
            }
        });
    }

    /**
     * Removes all recipes from a specific pathway from an entity.
     * @param livingEntity The entity to remove the recipes from.
     * @param pathway The BeyonderClass pathway.
     */
    public static void removeAllRecipesFromPathway(LivingEntity livingEntity, BeyonderClass pathway) {
        PotionRecipesProvider.POTION_RECIPES.getFrom(livingEntity).ifPresent(recipes -> {
            // Each removal leaves the pathway entry in place until its set empties, so after
            // sequence 9 the pathway key is gone.
            for (int sequence = 0; sequence <= 9; sequence++) {
                recipes.removeRecipe(pathway, sequence);
            }
        });
    }
}

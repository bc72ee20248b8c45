package net.prinovan.lotm.capabilities.potion_recipes_data;

import java.util.HashMap;
import java.util.HashSet;

import net.prinovan.lotm.beyonder.api.BeyonderClass;

/**
 * The potion recipes an entity knows: for each pathway, the sequence numbers learned.
 */
public interface IPotionRecipesCapability {
    /**
     * A set per pathway, so learning the same sequence twice keeps a single entry.
     */
    HashMap<BeyonderClass, HashSet<Integer>> recipes();

    void giveRecipe(BeyonderClass pathway, int sequence);

    void removeRecipe(BeyonderClass pathway, int sequence);

    void removeAllRecipes();
}

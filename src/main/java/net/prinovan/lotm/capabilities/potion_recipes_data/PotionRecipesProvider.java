/*
 * Exposes the potion-recipes attachment from AttachmentInit as a constant for the utility code.
 */
package net.prinovan.lotm.capabilities.potion_recipes_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class PotionRecipesProvider {
    public static final Capability<IPotionRecipesCapability> POTION_RECIPES = AttachmentInit.POTION_RECIPES;

}

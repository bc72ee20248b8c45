/*
 * Groups everything shown for one potion recipe: the pathway's id, display name and colour, the
 * sequence number and name, the flask stack and the main and supplementary ingredient lists. The
 * fields are final, but the constructor stores the given lists and stacks without copying, so
 * later changes to them show through.
 */
package net.prinovan.lotm.screen.util;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class RecipeInfo {
    public final String pathwayId;
    public final String pathwayDisplayName;
    public final String pathwayColor;
    public final int sequence;
    public final String sequenceName;
    public final ItemStack flask;
    public final List<ItemStack> mainIngredients;
    public final List<ItemStack> supplementaryIngredients;

    public RecipeInfo(String pathwayId, String pathwayDisplayName, String pathwayColor, int sequence, String sequenceName, ItemStack flask, List<ItemStack> mainIngredients, List<ItemStack> supplementaryIngredients) {
        this.pathwayId = pathwayId;
        this.pathwayDisplayName = pathwayDisplayName;
        this.pathwayColor = pathwayColor;
        this.sequence = sequence;
        this.sequenceName = sequenceName;
        this.flask = flask;
        this.mainIngredients = mainIngredients;
        this.supplementaryIngredients = supplementaryIngredients;
    }
}

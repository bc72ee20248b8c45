// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder: a recipe's slots, placed by role and position.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}

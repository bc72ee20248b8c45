// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration: where plugins say which stacks craft which recipe types.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes);

    default void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes) {
        addRecipeCatalyst(new ItemStack(catalyst), recipeTypes);
    }
}

// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder: fills one recipe slot with the stacks it shows.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    default IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
        for (ItemStack stack : ingredient.getItems()) addItemStack(stack);
        return this;
    }
}

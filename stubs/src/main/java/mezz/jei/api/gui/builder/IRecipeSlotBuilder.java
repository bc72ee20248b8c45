// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder: fills one recipe slot with the stacks it shows.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    default IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) addItemStack(stack);
        return this;
    }

    default IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
        for (ItemStack stack : ingredient.getItems()) addItemStack(stack);
        return this;
    }

    IRecipeSlotBuilder setSlotName(String name);
}

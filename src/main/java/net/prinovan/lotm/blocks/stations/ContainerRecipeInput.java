package net.prinovan.lotm.blocks.stations;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A station's inventory seen as a recipe input: slot i of the container is item i of the input,
 * so a recipe reads the station's slots by their own indices.
 */
public record ContainerRecipeInput(Container container) implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        // The index is passed straight to the container, so a recipe must stay below size().
        return container.getItem(index);
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }
}

// Stand-in for the host's net.minecraft.world.item.crafting.RecipeType: a kind of recipe, registered by id.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}

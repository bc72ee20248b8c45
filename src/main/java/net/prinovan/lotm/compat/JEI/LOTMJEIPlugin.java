package net.prinovan.lotm.compat.JEI;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.RecipeInit;

/**
 * The mod's JEI entry point, found by JEI through {@link JeiPlugin}. It adds the condensation
 * chamber category with the chamber's recipes from the client's recipe manager and the chamber
 * as their catalyst, and the item variant category.
 */
@JeiPlugin
public class LOTMJEIPlugin implements IModPlugin {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("lotm", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new CondensationChamberCategory(guiHelper), new ItemVariantCategory(guiHelper));
    }

    /**
     * Recipes are read when JEI loads, which is after the client has joined a level; with no
     * level there are no recipes to show.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        List<CondensationChamberRecipe> recipes = minecraft.level.getRecipeManager()
                .getAllRecipesFor(RecipeInit.CONDENSATION_CHAMBER_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .toList();
        registration.addRecipes(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE, recipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(BlockInit.CONDENSATION_CHAMBER.get(), CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE);
    }
}

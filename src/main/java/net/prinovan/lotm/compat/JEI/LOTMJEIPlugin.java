package net.prinovan.lotm.compat.JEI;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.RecipeInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;

/**
 * The mod's JEI entry point, found by JEI through {@link JeiPlugin}. It adds the condensation
 * chamber category with the chamber's recipes from the client's recipe manager and the chamber
 * as their catalyst, and the item variant category with the Beyonder potion stacks.
 */
@JeiPlugin
public class LOTMJEIPlugin implements IModPlugin {
    /**
     * JEI tells plugins apart by this id, so it must stay fixed and unique.
     */
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("lotm", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        // Both categories are registered here, so registerRecipes can add recipes under their
        // types.
        registration.addRecipeCategories(new CondensationChamberCategory(guiHelper), new ItemVariantCategory(guiHelper));
    }

    /**
     * Recipes are read when JEI loads, which is after the client has joined a level; with no
     * level there are no recipes to show. The potion variants need no level: each pathway of the
     * creative potion tab, sequence 9 down to 0, built by createPotion as the tab does.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<ItemStack> potions = new ArrayList<>();
        for (BeyonderClass pathway : List.of(BeyonderClassInit.SPECTATOR.get(), BeyonderClassInit.WARRIOR.get(), BeyonderClassInit.APPRENTICE.get(),
                BeyonderClassInit.SAILOR.get(), BeyonderClassInit.MONSTER.get(), BeyonderClassInit.CORPSECOLLECTOR.get(),
                BeyonderClassInit.CRIMINAL.get(), BeyonderClassInit.BARD.get())) {
            // Each pathway gets ten stacks, sequence 9 first, so eight pathways give 80 stacks in
            // this order.
            for (int sequence = 9; sequence >= 0; sequence--) potions.add(BeyonderPotion.createPotion(pathway, sequence));
        }
        // The potions are added before the level check, so they show even when no level is loaded.
        registration.addRecipes(ItemVariantCategory.TYPE, potions);
        Minecraft minecraft = Minecraft.getInstance();
        // With no level, the condensation chamber category is left with no recipes.
        if (minecraft.level == null) return;
        List<CondensationChamberRecipe> recipes = minecraft.level.getRecipeManager()
                .getAllRecipesFor(RecipeInit.CONDENSATION_CHAMBER_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .toList();
        registration.addRecipes(CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE, recipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Marks the chamber block as what makes these recipes, so JEI lists it with them.
        registration.addRecipeCatalyst(BlockInit.CONDENSATION_CHAMBER.get(), CondensationChamberCategory.CONDENSATION_CHAMBER_TYPE);
    }
}

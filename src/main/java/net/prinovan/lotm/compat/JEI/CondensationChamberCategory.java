/*
 * Describes the JEI category that shows CondensationChamberRecipe entries. The constructor builds
 * the background from a crop of the chamber GUI texture and uses the chamber block as the icon.
 * JEI then calls setRecipe for each recipe, which fills four input slots and one output slot. Slot
 * positions are pixel offsets inside the cropped background, not inside the full texture.
 */
package net.prinovan.lotm.compat.JEI;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.init.BlockInit;

import org.jetbrains.annotations.Nullable;

public class CondensationChamberCategory implements IRecipeCategory<CondensationChamberRecipe> {
    /**
     * JEI finds this category through this id, which CONDENSATION_CHAMBER_TYPE wraps.
     */
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("lotm", "condensation_chamber");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/condensation_chamber_gui.png");

    public static final RecipeType<CondensationChamberRecipe> CONDENSATION_CHAMBER_TYPE =
            new RecipeType<>(UID, CondensationChamberRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public CondensationChamberCategory(IGuiHelper helper) {
        // Crops a 113×58 region that starts at (18, 12) in the texture. For example, a slot at
        // texture pixel (48, 15) appears at (30, 3) in this layout.
        this.background = helper.createDrawable(TEXTURE, 18, 12, 113, 58);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(BlockInit.CONDENSATION_CHAMBER.get()));
    }

    @Override
    public RecipeType<CondensationChamberRecipe> getRecipeType() {
        return CONDENSATION_CHAMBER_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("block.lotm.condensation_chamber");
    }

    @Nullable
    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Nullable
    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CondensationChamberRecipe recipe, IFocusGroup focuses) {
        // Reads ingredient indices 0, 1 and 2, so every recipe shown here must have at least three
        // ingredients. Fewer makes get throw and the recipe fails to lay out.
        builder.addSlot(RecipeIngredientRole.INPUT, 30, 3).addIngredients(recipe.getIngredients().get(0));
        builder.addSlot(RecipeIngredientRole.INPUT, 3, 21).addIngredients(recipe.getIngredients().get(1));
        builder.addSlot(RecipeIngredientRole.INPUT, 90, 34).addIngredients(recipe.getIngredients().get(2));
        // This fourth input slot holds ItemStack.EMPTY, so it is drawn but never shows an item.
        builder.addSlot(RecipeIngredientRole.INPUT, 30, 39).addItemStack(ItemStack.EMPTY);
        builder.addSlot(RecipeIngredientRole.OUTPUT, 90, 12).addItemStack(recipe.getResultItem(null));
    }
}

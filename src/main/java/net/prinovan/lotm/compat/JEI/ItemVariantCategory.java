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
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a single ItemStack as a "recipe", to list item variants in JEI. Each registered stack
 * becomes one page containing only that stack in an output slot, on a blank 100×40 panel with an
 * item frame as the tab icon.
 */
public class ItemVariantCategory implements IRecipeCategory<ItemStack> {

    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("lotm", "item_variants");
    public static final RecipeType<ItemStack> TYPE = new RecipeType<>(UID, ItemStack.class);

    private final IDrawable background;
    private final IDrawable icon;

    public ItemVariantCategory(IGuiHelper guiHelper) {
        // Blank drawable: nothing is painted, and it only sets the 100×40 area the slot is placed
        // in.
        this.background = guiHelper.createBlankDrawable(100, 40);
        this.icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(Items.ITEM_FRAME));
    }

    @Override
    public @NotNull RecipeType<ItemStack> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        // A literal, not a translation key, so the title is the same in every language.
        return Component.literal("Item Variants");
    }

    @Override
    public @Nullable IDrawable getBackground() {
        return background;
    }

    @Override
    public @Nullable IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(@NotNull IRecipeLayoutBuilder builder, @NotNull ItemStack stack, @NotNull IFocusGroup focuses) {
        // Centres a standard 16-pixel slot: (100 − 16) / 2 = 42 across and (40 − 16) / 2 = 12
        // down. The stack is given the OUTPUT role, so JEI lists this page when a user looks up
        // how that item is obtained.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 42, 12).addItemStack(stack);
    }
}

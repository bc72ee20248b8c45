// Stand-in for JEI's plugin loading (mezz.jei.library.load.PluginLoader): runs each plugin's registration steps
// in JEI's order (categories, recipes, catalysts) and keeps what they register; a recipe's slot layout can be
// built from its category (layOut), as JEI does when it shows the recipe.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI finds plugins by the JeiPlugin annotation and runs many more registration steps (subtypes,
 * ingredients, GUI and transfer handlers among them); this loader takes the plugins or class names
 * it is given and runs only the category, recipe and catalyst steps.
 */
public class PluginLoader {
    /** A drawable of a size: a texture region, a blank area or an ingredient icon (nothing is drawn). */
    public record Drawable(ResourceLocation texture, int u, int v, int width, int height, Object ingredient) implements IDrawable {
    }

    /** One laid-out recipe slot. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    private final IGuiHelper guiHelper = new IGuiHelper() {
        @Override
        public IDrawable createDrawable(ResourceLocation resourceLocation, int u, int v, int width, int height) {
            return new Drawable(resourceLocation, u, v, width, height, null);
        }

        @Override
        public IDrawable createBlankDrawable(int width, int height) {
            return new Drawable(null, 0, 0, width, height, null);
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new Drawable(null, 0, 0, 16, 16, ingredient);
        }
    };
    private final IJeiHelpers jeiHelpers = () -> guiHelper;
    private final Map<ResourceLocation, IModPlugin> plugins = new LinkedHashMap<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Runs every plugin's registration steps, each step for all plugins before the next. */
    public void load(List<? extends IModPlugin> modPlugins) {
        for (IModPlugin plugin : modPlugins) plugins.put(plugin.getPluginUid(), plugin);
        IRecipeCategoryRegistration categoryRegistration = new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) {
                    if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                        throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
                    }
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return jeiHelpers;
            }
        };
        // JEI catches and logs an error from one plugin and goes on with the others; here the
        // exception leaves load, so later plugins and steps are skipped.
        for (IModPlugin plugin : modPlugins) plugin.registerCategories(categoryRegistration);
        IRecipeRegistration recipeRegistration = new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
                if (!categories.containsKey(recipeType)) throw new IllegalArgumentException("No category for " + recipeType);
                recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(added);
            }
        };
        for (IModPlugin plugin : modPlugins) plugin.registerRecipes(recipeRegistration);
        IRecipeCatalystRegistration catalystRegistration = (catalyst, types) -> {
            for (RecipeType<?> type : types) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(catalyst);
        };
        for (IModPlugin plugin : modPlugins) plugin.registerRecipeCatalysts(catalystRegistration);
    }

    /** Makes each class named (an IModPlugin with a no-argument constructor) and loads them. */
    public void loadClasses(List<String> pluginClassNames) throws ReflectiveOperationException {
        List<IModPlugin> made = new ArrayList<>();
        for (String name : pluginClassNames) made.add((IModPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
        load(made);
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> getCategories() {
        return Collections.unmodifiableMap(categories);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(catalysts.getOrDefault(type, List.of()));
    }

    /** The slots the recipe's category lays the recipe out in. */
    @SuppressWarnings("unchecked")
    public <T> List<Slot> layOut(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        if (category == null) throw new IllegalArgumentException("No category for " + type);
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            List<ItemStack> stacks = new ArrayList<>();
            slots.add(new Slot(role, x, y, stacks));
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    stacks.add(stack);
                    return this;
                }
            };
        };
        // The layout always gets an empty focus group here, while JEI passes the ingredients the
        // player is looking up.
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        return slots;
    }
}

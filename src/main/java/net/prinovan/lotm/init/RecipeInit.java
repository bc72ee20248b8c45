/*
 * Registers the serializers and recipe types for the condensation chamber and potion cauldron
 * recipes under the "lotm" namespace. Each supplier returns the recipe class's static INSTANCE, so
 * the registered object is that same singleton. register attaches both deferred registers to the
 * event bus, and until then the holders are unresolved.
 */
package net.prinovan.lotm.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.blocks.stations.condensation_chamber.recipe.CondensationChamberRecipe;
import net.prinovan.lotm.blocks.stations.potion_cauldron.recipe.PotionCauldronRecipe;

public class RecipeInit {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "lotm");

    /**
     * The serializer and the type below share the id "condensation_chamber". This doesn't clash
     * because they live in separate registries.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CondensationChamberRecipe>> CONDENSATION_CHAMBER_SERIALIZER =
            SERIALIZERS.register("condensation_chamber", () -> CondensationChamberRecipe.Serializer.INSTANCE);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PotionCauldronRecipe>> POTION_CAULDRON_SERIALIZER =
            SERIALIZERS.register("potion_cauldron", () -> PotionCauldronRecipe.Serializer.INSTANCE);

    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "lotm");

    public static final DeferredHolder<RecipeType<?>, RecipeType<CondensationChamberRecipe>> CONDENSATION_CHAMBER_TYPE =
            TYPES.register("condensation_chamber", () -> CondensationChamberRecipe.Type.INSTANCE);

    public static final DeferredHolder<RecipeType<?>, RecipeType<PotionCauldronRecipe>> POTION_CAULDRON_TYPE =
            TYPES.register("potion_cauldron", () -> PotionCauldronRecipe.Type.INSTANCE);

    /**
     * Both registers must be attached, because a recipe is tied to its own serializer and type.
     */
    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
        TYPES.register(eventBus);
    }
}

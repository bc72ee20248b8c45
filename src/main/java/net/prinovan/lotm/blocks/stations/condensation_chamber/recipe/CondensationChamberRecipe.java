/*
 * Describes one condensation chamber recipe: three ingredients are checked against container slots
 * 0 to 2, and a match yields an item output, a separate liquid output stack and a duration.
 * Recipes are read from data-pack JSON by fromJson, reached through the codec built by
 * RecipeJson.codec. The same fields travel to clients through toNetwork and fromNetwork, which
 * must write and read them in the same order. Matching runs only on the server side.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.blocks.stations.ContainerRecipeInput;
import net.prinovan.lotm.blocks.stations.RecipeJson;
import org.jetbrains.annotations.NotNull;

public class CondensationChamberRecipe implements Recipe<ContainerRecipeInput> {

    /**
     * fromJson always fills exactly three entries; fromNetwork builds as many as the sender wrote.
     */
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ItemStack liquidOutput;
    /**
     * Taken from the JSON "duration" field, or 80 when that field is missing.
     */
    private final int duration;

    public CondensationChamberRecipe(NonNullList<Ingredient> inputItems, ItemStack output, ItemStack liquidOutput, int duration) {
        this.inputItems = inputItems;
        this.output = output;
        this.liquidOutput = liquidOutput;
        this.duration = duration;
    }


    @Override
    public boolean matches(@NotNull ContainerRecipeInput pContainer, Level pLevel) {
        // On the client this always reports no match, so only the logical server decides whether a
        // recipe applies.
        if (pLevel.isClientSide()) {
            return false;
        }
        // An empty first ingredient means slot 0 must itself be empty: an empty slot matches, and
        // a slot holding any item fails.
        Ingredient first = inputItems.get(0);
        boolean firstMatch = first.isEmpty()
                ? pContainer.getItem(0).isEmpty()
                : first.test(pContainer.getItem(0));
        // Slots 1 and 2 are tested directly, and the list must hold at least three entries or
        // get(2) throws.
        return firstMatch
                && inputItems.get(1).test(pContainer.getItem(1))
                && inputItems.get(2).test(pContainer.getItem(2));
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return this.inputItems;
    }

    @Override
    public @NotNull ItemStack assemble(ContainerRecipeInput input, HolderLookup.Provider pRegistryAccess) {
        // Returns a copy, so a caller that changes the stack cannot change the stored result
        // template.
        return this.output.copy();
    }

    /**
     * Always true, because the station has fixed slots rather than a crafting grid.
     */
    public boolean canCraftInDimensions(int pWidth, int pHeight) {
        return true;
    }

    @Override
    public @NotNull ItemStack getResultItem(HolderLookup.Provider pRegistryAccess) {
        return this.output.copy();
    }

    /**
     * Copied for the same reason as the main output, so the recipe's liquid stack stays unchanged.
     */
    public ItemStack getLiquidOutput() {
        return liquidOutput.copy();
    }

    public int getDuration() {
        return duration;
    }

    public @NotNull RecipeSerializer<?> getSerializer() {
        return Serializer.INSTANCE;
    }

    public @NotNull RecipeType<?> getType() {
        return Type.INSTANCE;
    }

    /**
     * Single shared type instance whose ID is the path "condensation_chamber".
     */
    public static class Type implements RecipeType<CondensationChamberRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "condensation_chamber";
    }

    public static class Serializer implements RecipeSerializer<CondensationChamberRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("lotm", "condensation_chamber");

        /**
         * The map codec hands recipe JSON to fromJson through RecipeJson.codec.
         */
        private static final MapCodec<CondensationChamberRecipe> CODEC = RecipeJson.codec(Serializer::fromJson);
        /**
         * Pairs toNetwork and fromNetwork into the codec used to sync recipes to clients.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, CondensationChamberRecipe> STREAM_CODEC =
                StreamCodec.of(
                        (buffer, recipe) -> Serializer.toNetwork(buffer, recipe),
                        buffer -> Serializer.fromNetwork(buffer));

        @Override
        public @NotNull MapCodec<CondensationChamberRecipe> codec() {
            return CODEC;
        }

        @Override
        public @NotNull StreamCodec<RegistryFriendlyByteBuf, CondensationChamberRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        public static CondensationChamberRecipe fromJson(JsonObject pSerializedRecipe) {
            ItemStack output = RecipeJson.stack(GsonHelper.getAsJsonObject(pSerializedRecipe, "output"));
            ItemStack liquidOutput = RecipeJson.stack(GsonHelper.getAsJsonObject(pSerializedRecipe, "liquid_output"));
            JsonArray ingredients = GsonHelper.getAsJsonArray(pSerializedRecipe, "ingredients");

            // The list is pre-filled with Ingredient.EMPTY and sized to three, so exactly three
            // array entries are read; a shorter array makes ingredients.get throw, and extra
            // entries are ignored.
            NonNullList<Ingredient> inputs = NonNullList.withSize(3, Ingredient.EMPTY);

            for (int i = 0; i < inputs.size(); i++) {
                JsonObject ingJson = ingredients.get(i).getAsJsonObject();
                // An entry of {"empty": true} leaves the slot empty, while "empty": false or no
                // "empty" key parses the entry as a normal ingredient.
                if (ingJson.has("empty") && ingJson.get("empty").getAsBoolean()) {
                    inputs.set(i, Ingredient.EMPTY);
                } else {
                    inputs.set(i, RecipeJson.ingredient(ingJson));
                }
            }

            int duration = GsonHelper.getAsInt(pSerializedRecipe, "duration", 80);

            return new CondensationChamberRecipe(inputs, output, liquidOutput, duration);
        }

        private static CondensationChamberRecipe fromNetwork(RegistryFriendlyByteBuf pBuffer) {
            // The count written first by toNetwork sizes the list, so decoding needs no fixed slot
            // number.
            NonNullList<Ingredient> inputs = NonNullList.withSize(pBuffer.readInt(), Ingredient.EMPTY);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(pBuffer));
            }

            // Output, liquid output and duration are read in the order toNetwork wrote them after
            // the ingredients; changing either side alone would misread the buffer.
            ItemStack output = ItemStack.STREAM_CODEC.decode(pBuffer);
            ItemStack liquidOutput = ItemStack.STREAM_CODEC.decode(pBuffer);
            int duration = pBuffer.readInt();
            return new CondensationChamberRecipe(inputs, output, liquidOutput, duration);
        }

        private static void toNetwork(RegistryFriendlyByteBuf pBuffer, CondensationChamberRecipe pRecipe) {
            // Writes the ingredient count ahead of the ingredients so fromNetwork knows how many
            // to decode.
            pBuffer.writeInt(pRecipe.inputItems.size());

            for (Ingredient ingredient : pRecipe.getIngredients()) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(pBuffer, ingredient);
            }

            ItemStack.STREAM_CODEC.encode(pBuffer, pRecipe.output);
            ItemStack.STREAM_CODEC.encode(pBuffer, pRecipe.liquidOutput);
            pBuffer.writeInt(pRecipe.getDuration());
        }
    }
}

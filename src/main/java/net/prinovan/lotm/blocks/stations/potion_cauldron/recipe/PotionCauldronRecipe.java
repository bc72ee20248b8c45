/*
 * Defines a potion cauldron recipe over a container where slots 0–1 hold main ingredients, slots
 * 2–4 hold supplementary ones and slot 5 holds the flask. matches runs only on the server. It
 * first rejects repeated characteristic UUIDs. If slot 0 or 1 holds a characteristic of the output
 * potion's own pathway and sequence, the main ingredients are skipped; otherwise they are matched
 * against slots 0–1. The nested Serializer builds the output potion from the JSON pathway and
 * sequence, and writes and reads the same fields over the network in a fixed order.
 */
package net.prinovan.lotm.blocks.stations.potion_cauldron.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.stations.ContainerRecipeInput;
import net.prinovan.lotm.blocks.stations.RecipeJson;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import net.prinovan.lotm.util.BeyonderUtil;

public class PotionCauldronRecipe implements Recipe<ContainerRecipeInput> {
    /**
     * Each entry claims one distinct non-empty stack during matching; stacks left over once every
     * entry has claimed one are not checked.
     */
    private final List<CauldronIngredient> mainIngredients;
    private final List<CauldronIngredient> supplementaryIngredients;
    private final ItemStack flask;
    private final ItemStack output;

    public PotionCauldronRecipe(List<CauldronIngredient> mainIngredients, List<CauldronIngredient> supplementaryIngredients, ItemStack flask, ItemStack output) {
        this.mainIngredients = mainIngredients;
        this.supplementaryIngredients = supplementaryIngredients;
        this.flask = flask;
        this.output = output;
    }

    @Override
    public boolean matches(ContainerRecipeInput container, Level level) {
        // Clients always get false, so only the server decides whether this recipe applies.
        if (level.isClientSide()) {
            return false;
        }

        // Check for duplicate characteristic UUIDs in the ingredient slots
        Set<UUID> seenUUIDs = new HashSet<>();
        // Covers slots 0 through 4; the flask slot is excluded. Stacks without a UUID are skipped
        // and may repeat. Example: equal UUIDs in slots 1 and 3 make the second add return false,
        // so the recipe does not match.
        for (int i = 0; i <= 4; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.getItem() instanceof BeyonderCharacteristic) {
                UUID uuid = BeyonderCharacteristic.getUUID(stack);
                if (uuid != null && !seenUUIDs.add(uuid)) {
                    return false;
                }
            }
        }

        ItemStack slot0 = container.getItem(0);
        ItemStack slot1 = container.getItem(1);
        boolean hasMatchingCharacteristic = false;


        // The reset potion is no Beyonder potion and has no pathway (getPathway would pick one at
        // random and let the reset recipe take that pathway's characteristics).
        BeyonderClass recipePathway = this.output.getItem() instanceof BeyonderPotion ? BeyonderPotion.getPathway(this.output) : null;
        int recipeSequence = BeyonderPotion.getSequence(this.output);


        // The item is compared by identity with the registered characteristic before the cast. For
        // the reset recipe recipePathway is null, and charPath.equals(null) is false, so a
        // characteristic never takes the shortcut there.
        if (!slot0.isEmpty() && slot0.getItem() == ItemInit.BEYONDER_CHARACTERISTIC.get()) {
            BeyonderCharacteristic characteristicItem = (BeyonderCharacteristic) slot0.getItem();
            BeyonderClass charPath = characteristicItem.getPathway(slot0);
            int charSeq = characteristicItem.getSequence(slot0);

            if (charPath != null && charPath.equals(recipePathway) && charSeq == recipeSequence) {
                hasMatchingCharacteristic = true;
            }
        }

        // Slot 1 is examined only when slot 0 did not already match.
        if (!hasMatchingCharacteristic && !slot1.isEmpty() && slot1.getItem() == ItemInit.BEYONDER_CHARACTERISTIC.get()) {
            BeyonderCharacteristic characteristicItem = (BeyonderCharacteristic) slot1.getItem();
            BeyonderClass charPath = characteristicItem.getPathway(slot1);
            int charSeq = characteristicItem.getSequence(slot1);

            if (charPath != null && charPath.equals(recipePathway) && charSeq == recipeSequence) {
                hasMatchingCharacteristic = true;
            }
        }

        // Shortcut: the main ingredient list is ignored entirely. Example: a recipe making a
        // sequence 9 potion matches with a sequence 9 characteristic of that pathway in slot 1,
        // whatever slot 0 holds, as long as the supplementary and flask checks pass.
        if (hasMatchingCharacteristic) {
            // Removal below edits only this local list, never the container.
            List<ItemStack> suppInputs = new ArrayList<>();
            for (int i = 2; i <= 4; i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) {
                    suppInputs.add(stack.copy());
                }
            }
            // Matching is first-fit and is never revisited. Each ingredient takes the first
            // remaining stack it tests true on, so a broad entry listed earlier can take a stack a
            // later, narrower entry needed and fail the match.
            for (CauldronIngredient ingredient : this.supplementaryIngredients) {
                boolean matched = false;
                Iterator<ItemStack> it = suppInputs.iterator();
                while (it.hasNext()) {
                    ItemStack input = it.next();
                    if (ingredient.test(input)) {
                        it.remove();
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    return false;
                }
            }
            // Compares item and components only, so the flask stack's count does not matter.
            return ItemStack.isSameItemSameComponents(container.getItem(5), this.flask);
        }

        // Main path (no matching characteristic)
        List<ItemStack> mainInputs = new ArrayList<>();
        // Without the shortcut, slots 0 and 1 must satisfy the main ingredients, and may include
        // characteristics of other pathways or sequences.
        for (int i = 0; i <= 1; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                mainInputs.add(stack.copy());
            }
        }

        // Uses the same first-fit claiming as the supplementary check; a characteristic-form
        // ingredient matches by pathway name and sequence through CauldronIngredient.test.
        for (CauldronIngredient ingredient : this.mainIngredients) {
            boolean matched = false;
            Iterator<ItemStack> it = mainInputs.iterator();
            while (it.hasNext()) {
                ItemStack input = it.next();
                if (ingredient.test(input)) {
                    it.remove();
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }

        List<ItemStack> suppInputs = new ArrayList<>();
        for (int i = 2; i <= 4; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                suppInputs.add(stack.copy());
            }
        }

        // Every supplementary entry still needs its own stack from slots 2–4 after the main check
        // passes.
        for (CauldronIngredient ingredient : this.supplementaryIngredients) {
            boolean matched = false;
            Iterator<ItemStack> it = suppInputs.iterator();
            while (it.hasNext()) {
                ItemStack input = it.next();
                if (ingredient.test(input)) {
                    it.remove();
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }

        // The flask in slot 5 is required on both paths.
        return ItemStack.isSameItemSameComponents(container.getItem(5), this.flask);
    }

    @Override
    public ItemStack assemble(ContainerRecipeInput input, HolderLookup.Provider pRegistryAccess) {
        // Returns a copy so callers can change the result without altering the stored output.
        return this.output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int pWidth, int pHeight) {
        // Always true, as the cauldron uses fixed slots rather than a grid.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider pRegistryAccess) {
        return this.output.copy();
    }

    public ItemStack getFlask() {
        // A copy, so encoders and callers cannot change the stored flask.
        return this.flask.copy();
    }

    public List<CauldronIngredient> getMainIngredients() {

        // Returns the stored list itself, not a copy.
        return this.mainIngredients;
    }

    public List<CauldronIngredient> getSupplementaryIngredients() {
        return this.supplementaryIngredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> getType() {
        return Type.INSTANCE;
    }

    /**
     * Singleton recipe type; ID is the registry path it is keyed under.
     */
    public static class Type implements RecipeType<PotionCauldronRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "potion_cauldron";
    }

    public static class Serializer implements RecipeSerializer<PotionCauldronRecipe> {
        public static final PotionCauldronRecipe.Serializer INSTANCE = new PotionCauldronRecipe.Serializer();
        public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("lotm", "potion_cauldron");

        /**
         * JSON decoding goes through fromJson below.
         */
        private static final MapCodec<PotionCauldronRecipe> CODEC = RecipeJson.codec(Serializer::fromJson);

        /**
         * Wraps the private toNetwork and fromNetwork, whose write and read orders must stay
         * identical.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, PotionCauldronRecipe> STREAM_CODEC = StreamCodec.of(
                (buffer, recipe) -> PotionCauldronRecipe.Serializer.toNetwork(buffer, recipe),
                buffer -> PotionCauldronRecipe.Serializer.fromNetwork(buffer)
        );

        @Override
        public MapCodec<PotionCauldronRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PotionCauldronRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * An object with a "characteristic" key needs string "pathway" and int "sequence" inside
         * it; any other object is passed whole to the item ingredient parser.
         */
        private static CauldronIngredient parseIngredient(JsonObject json) {
            if (json.has("characteristic")) {
                JsonObject characteristic = json.getAsJsonObject("characteristic");
                String pathway = GsonHelper.getAsString(characteristic, "pathway");
                int sequence = GsonHelper.getAsInt(characteristic, "sequence");
                return CauldronIngredient.characteristic(pathway, sequence);
            }
            return CauldronIngredient.item(RecipeJson.ingredient(json));
        }

        /**
         * Requires "pathway", "sequence", "flask", "main" and "supplementary". GsonHelper throws
         * when any is missing or has the wrong type.
         */
        public static PotionCauldronRecipe fromJson(JsonObject pSerializedRecipe) {
            String pathway = GsonHelper.getAsString(pSerializedRecipe, "pathway");
            int sequence = GsonHelper.getAsInt(pSerializedRecipe, "sequence");
            ItemStack output;
            // Exact, case-sensitive match on "reset" gives the reset potion, and sequence is then
            // read but unused. Any other name must resolve to a pathway or loading throws.
            if (pathway.equals("reset")) {
                output = ((Item) ItemInit.BEYONDER_RESET_POTION.get()).getDefaultInstance();
            } else {
                BeyonderClass beyonderClass = BeyonderUtil.getPathwayFromName(pathway);
                if (beyonderClass == null) {
                    throw new IllegalStateException("Invalid pathway name in potion cauldron recipe: " + pathway);
                }
                output = BeyonderPotion.createPotion(beyonderClass, sequence);
            }
            ItemStack flask = RecipeJson.stack(GsonHelper.getAsJsonObject(pSerializedRecipe, "flask"));
            JsonArray mainIngredients = GsonHelper.getAsJsonArray(pSerializedRecipe, "main");
            JsonArray supplementaryIngredients = GsonHelper.getAsJsonArray(pSerializedRecipe, "supplementary");

            List<CauldronIngredient> mainInput = new ArrayList<>();
            List<CauldronIngredient> supplementaryInput = new ArrayList<>();

            // List order is kept, and with first-fit matching it affects which stacks each entry
            // claims.
            for (int i = 0; i < mainIngredients.size(); i++) {
                JsonObject object = mainIngredients.get(i).getAsJsonObject();
                mainInput.add(parseIngredient(object));
            }
            for (int i = 0; i < supplementaryIngredients.size(); i++) {
                JsonObject object = supplementaryIngredients.get(i).getAsJsonObject();
                supplementaryInput.add(parseIngredient(object));
            }

            return new PotionCauldronRecipe(mainInput, supplementaryInput, flask, output);
        }

        private static PotionCauldronRecipe fromNetwork(RegistryFriendlyByteBuf pBuffer) {
            List<CauldronIngredient> mainInputs = new ArrayList<>();
            List<CauldronIngredient> supplementaryInputs = new ArrayList<>();

            // Both counts come before any ingredient, matching toNetwork, so reading knows where
            // the main list ends.
            int mainSize = pBuffer.readInt();
            int suppSize = pBuffer.readInt();

            for (int i = 0; i < mainSize; i++) {
                mainInputs.add(CauldronIngredient.fromNetwork(pBuffer));
            }
            for (int i = 0; i < suppSize; i++) {
                supplementaryInputs.add(CauldronIngredient.fromNetwork(pBuffer));
            }

            // Flask is read before output, the same order toNetwork writes them.
            ItemStack flask = ItemStack.STREAM_CODEC.decode(pBuffer);
            ItemStack output = ItemStack.STREAM_CODEC.decode(pBuffer);

            return new PotionCauldronRecipe(mainInputs, supplementaryInputs, flask, output);
        }

        private static void toNetwork(RegistryFriendlyByteBuf pBuffer, PotionCauldronRecipe pRecipe) {
            // Counts are written up front so fromNetwork can split the ingredient run that follows
            // into the two lists.
            pBuffer.writeInt(pRecipe.mainIngredients.size());
            pBuffer.writeInt(pRecipe.supplementaryIngredients.size());

            for (CauldronIngredient ingredient : pRecipe.mainIngredients) {
                ingredient.toNetwork(pBuffer);
            }
            for (CauldronIngredient ingredient : pRecipe.supplementaryIngredients) {
                ingredient.toNetwork(pBuffer);
            }

            ItemStack.STREAM_CODEC.encode(pBuffer, pRecipe.getFlask());
            ItemStack.STREAM_CODEC.encode(pBuffer, pRecipe.output);
        }
    }
}

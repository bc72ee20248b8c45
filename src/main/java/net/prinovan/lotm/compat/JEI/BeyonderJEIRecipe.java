/*
 * Defines a value type for a recipe that JEI shows: one result stack plus two lists of ingredient
 * stacks, main and supplementary. toNetwork and fromNetwork are mirror images: result first, then
 * the main list, then the supplementary list, so any change to one must be matched in the other.
 * Both cast the buffer to RegistryFriendlyByteBuf, so callers must pass that subtype.
 */
package net.prinovan.lotm.compat.JEI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public record BeyonderJEIRecipe(
        ItemStack result,
        List<ItemStack> mainIngredients,
        List<ItemStack> supplementaryIngredients
) {
    /**
     * Uses the optional codec, so empty stacks can be written in the result and in either list;
     * writeCollection puts the list size ahead of its elements.
     */
    public void toNetwork(FriendlyByteBuf buf) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, result);
        buf.writeCollection(mainIngredients, (buf1, itemStack) -> ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf1, itemStack));
        buf.writeCollection(supplementaryIngredients, (buf1, itemStack) -> ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf1, itemStack));
    }

    /**
     * Reads the fields in exactly the order toNetwork wrote them. A buffer that is not a
     * RegistryFriendlyByteBuf fails at the cast.
     */
    public static BeyonderJEIRecipe fromNetwork(FriendlyByteBuf buf) {
        ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
        List<ItemStack> mainIngredients = buf.readCollection(ArrayList::new, buf1 -> ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf1));
        List<ItemStack> supplementaryIngredients = buf.readCollection(ArrayList::new, buf1 -> ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf1));
        return new BeyonderJEIRecipe(result, mainIngredients, supplementaryIngredients);
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match, so a subclass instance never counts as equal.
        if (o == null || getClass() != o.getClass()) return false;
        BeyonderJEIRecipe that = (BeyonderJEIRecipe) o;
        return Objects.equals(result, that.result) &&
                Objects.equals(mainIngredients, that.mainIngredients) &&
                Objects.equals(supplementaryIngredients, that.supplementaryIngredients);
    }

    /**
     * Hashes the same three components equals compares, so recipes that are equal hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(result, mainIngredients, supplementaryIngredients);
    }
}

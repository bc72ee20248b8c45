/*
 * Describes one slot requirement of a cauldron recipe in one of two forms: a plain item
 * ingredient, or a Beyonder characteristic given by pathway name and sequence. The two static
 * factories pick the form. test, getDisplayStacks and the network pair each branch on the
 * characteristic flag, so the unused fields are never read. toNetwork and fromNetwork must keep
 * the same field order.
 */
package net.prinovan.lotm.blocks.stations.potion_cauldron.recipe;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.util.BeyonderUtil;

public class CauldronIngredient {

    private final Ingredient ingredient;
    private final String pathway;
    private final int sequence;
    /**
     * When true, ingredient is null; when false, pathway is null and sequence is -1.
     */
    private final boolean characteristic;

    private CauldronIngredient(Ingredient ingredient, String pathway, int sequence, boolean characteristic) {
        this.ingredient = ingredient;
        this.pathway = pathway;
        this.sequence = sequence;
        this.characteristic = characteristic;
    }

    public static CauldronIngredient item(Ingredient ingredient) {
        return new CauldronIngredient(ingredient, null, -1, false);
    }

    public static CauldronIngredient characteristic(String pathway, int sequence) {
        return new CauldronIngredient(null, pathway, sequence, true);
    }

    /**
     * The flag is checked first because ingredient is null in the characteristic form. The pathway
     * name is compared case-insensitively: a recipe pathway "Seer" matches a stack whose pathway
     * name is "seer" only if the sequences are also equal.
     */
    public boolean test(ItemStack stack) {
        if (characteristic) {
            if (!(stack.getItem() instanceof BeyonderCharacteristic characteristicItem)) {
                return false;
            }
            BeyonderClass stackPathway = characteristicItem.getPathway(stack);
            if (stackPathway == null) return false;
            return BeyonderUtil.getPathwayName(stackPathway).equalsIgnoreCase(pathway)
                    && characteristicItem.getSequence(stack) == sequence;
        }
        return ingredient.test(stack);
    }

    public boolean isCharacteristic() {
        return characteristic;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public String getPathway() {
        return pathway;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Item form returns copies of the ingredient's stacks. Characteristic form builds one default
     * characteristic stack carrying the pathway and sequence, or an empty list if the name
     * resolves to no pathway.
     */
    public List<ItemStack> getDisplayStacks() {
        if (!characteristic) {
            return Arrays.stream(ingredient.getItems()).map(ItemStack::copy).toList();
        }
        BeyonderClass pathwayClass = BeyonderUtil.getPathwayFromName(pathway);
        if (pathwayClass == null) return List.of();
        ItemStack stack = ((Item) ItemInit.BEYONDER_CHARACTERISTIC.get()).getDefaultInstance();
        BeyonderCharacteristic.setData(stack, pathwayClass, sequence, null);
        return List.of(stack);
    }

    /**
     * Wire layout is the flag, then either the UTF pathway and an int sequence, or the ingredient
     * contents.
     */
    public void toNetwork(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(characteristic);
        if (characteristic) {
            buffer.writeUtf(pathway);
            buffer.writeInt(sequence);
        } else {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient);
        }
    }

    public static CauldronIngredient fromNetwork(RegistryFriendlyByteBuf buffer) {
        boolean characteristic = buffer.readBoolean();
        if (characteristic) {
            String pathway = buffer.readUtf();
            int sequence = buffer.readInt();
            return characteristic(pathway, sequence);
        }
        return item(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
    }
}

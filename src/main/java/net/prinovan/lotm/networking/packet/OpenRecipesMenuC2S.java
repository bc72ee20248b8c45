/*
 * Client request with no payload. The server collects every potion cauldron recipe, keeping
 * reset-potion recipes plus those whose pathway and sequence the sender has learned. It flattens
 * each kept recipe into a `WireRecipe` (pathway id, display name, color name, sequence, sequence
 * name, flask, first display item per ingredient) and sends the whole list back in one
 * `OpenRecipesScreenS2C`.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.stations.potion_cauldron.recipe.CauldronIngredient;
import net.prinovan.lotm.blocks.stations.potion_cauldron.recipe.PotionCauldronRecipe;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class OpenRecipesMenuC2S {
    public OpenRecipesMenuC2S() {
    }

    public OpenRecipesMenuC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            ServerLevel level = player.serverLevel();
            // Maps each pathway to the sequence numbers whose recipes the player has learned.
            HashMap<BeyonderClass, HashSet<Integer>> known = PotionRecipesUtil.getRecipes(player);

            List<OpenRecipesScreenS2C.WireRecipe> wire = new ArrayList<>();
            // Each recipe either hits a `continue` or adds exactly one wire entry.
            for (RecipeHolder<PotionCauldronRecipe> holder : level.getRecipeManager().getAllRecipesFor(PotionCauldronRecipe.Type.INSTANCE)) {
                PotionCauldronRecipe recipe = holder.value();
                ItemStack output = recipe.getResultItem(level.registryAccess());

                String pathwayId;
                String pathwayDisplay;
                String color;
                int sequence;
                String sequenceName;
                // Reset potions are always listed, whatever the player knows, with fixed labels,
                // color "gold" and sequence 0.
                if (output.getItem() == ItemInit.BEYONDER_RESET_POTION.get()) {
                    pathwayId = "reset";
                    pathwayDisplay = "RESET";
                    color = "gold";
                    sequence = 0;
                    sequenceName = "Reset Potion";
                } else {
                    BeyonderClass pathway = BeyonderPotion.getPathway(output);
                    // Outputs that carry no pathway are left out.
                    if (pathway == null) {
                        continue;
                    }
                    sequence = BeyonderPotion.getSequence(output);
                    // A pathway absent from `known` counts as an empty set. For example, with
                    // known `{P: {9, 8}}`, a P recipe for sequence 7 is skipped.
                    if (!known.getOrDefault(pathway, new HashSet<>()).contains(sequence)) {
                        continue;
                    }
                    ResourceLocation id = BeyonderClassInit.getRegistry().getKey(pathway);
                    // An unregistered pathway gets an empty id, which also gives an empty display
                    // name.
                    pathwayId = id == null ? "" : id.toString();
                    pathwayDisplay = pathwayDisplayName(pathwayId);
                    ChatFormatting fmt = pathway.getColorFormatting();
                    // The color is sent by formatting name, falling back to "white" when the
                    // pathway has none.
                    color = fmt == null ? "white" : fmt.getName();
                    sequenceName = "";
                    List<Component> names = pathway.sequenceNames();
                    // The sequence indexes the pathway's name list, and out-of-range values leave
                    // the name empty.
                    if (sequence >= 0 && sequence < names.size()) {
                        sequenceName = names.get(sequence).getString();
                    }
                }

                List<ItemStack> main = new ArrayList<>();
                // Each ingredient contributes only its first display stack, or `ItemStack.EMPTY`
                // when it has none, so list positions stay aligned with the recipe's slots.
                for (CauldronIngredient ing : recipe.getMainIngredients()) {
                    List<ItemStack> items = ing.getDisplayStacks();
                    main.add(!items.isEmpty() ? items.get(0) : ItemStack.EMPTY);
                }
                List<ItemStack> supp = new ArrayList<>();
                for (CauldronIngredient ing : recipe.getSupplementaryIngredients()) {
                    List<ItemStack> items = ing.getDisplayStacks();
                    supp.add(!items.isEmpty() ? items.get(0) : ItemStack.EMPTY);
                }

                wire.add(new OpenRecipesScreenS2C.WireRecipe(pathwayId, pathwayDisplay, color, sequence, sequenceName, recipe.getFlask(), main, supp));
            }

            LOTMNetworkHandler.sendToPlayer(new OpenRecipesScreenS2C(wire), player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }

    /**
     * Drops everything up to the first colon, splits on underscores, skips empty pieces, then
     * upper-cases each piece's first letter and joins with spaces. For example, "ns:first_second"
     * gives "First Second" and "a__b" gives "A B".
     */
    private static String pathwayDisplayName(String pathwayId) {
        String trimmed = pathwayId.contains(":") ? pathwayId.substring(pathwayId.indexOf(':') + 1) : pathwayId;
        StringBuilder sb = new StringBuilder();
        for (String part : trimmed.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
}

// Stand-in for the host's net.minecraft.world.item.alchemy.PotionBrewing: which items a brewing stand takes as
// ingredients (by item id). bootstrap() gives the game's own ingredients: the container changers and the items of
// its potion mixes.
package net.minecraft.world.item.alchemy;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionBrewing {
    private static final List<String> VANILLA_INGREDIENTS = List.of(
            // container changers
            "gunpowder", "dragon_breath",
            // potion mixes
            "nether_wart", "golden_carrot", "fermented_spider_eye", "redstone", "glowstone_dust", "magma_cream",
            "rabbit_foot", "turtle_helmet", "sugar", "glistering_melon_slice", "spider_eye", "ghast_tear",
            "blaze_powder", "pufferfish", "phantom_membrane", "breeze_rod", "slime_block", "stone", "cobweb");

    private final Set<ResourceLocation> ingredients;

    public PotionBrewing(Collection<ResourceLocation> ingredients) {
        this.ingredients = Set.copyOf(ingredients);
    }

    public static PotionBrewing bootstrap() {
        return new PotionBrewing(VANILLA_INGREDIENTS.stream().map(ResourceLocation::withDefaultNamespace).toList());
    }

    public boolean isIngredient(ItemStack stack) {
        return !stack.isEmpty() && ingredients.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}

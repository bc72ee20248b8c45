// Stand-in for the host's net.minecraft.world.item.trading.ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Carries no component predicate and no test, unlike Minecraft's ItemCost.
 */
public record ItemCost(Holder<Item> item, int count, ItemStack itemStack) {
    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, new ItemStack(item, count));
    }
}

// Stand-in for the host's net.minecraft.world.level.storage.loot.parameters.LootContextParams: the loot parameters (tool, block state, origin...).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class LootContextParams {
    public static final LootContextParam<ItemStack> TOOL = create("tool");

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(ResourceLocation.withDefaultNamespace(id));
    }
}

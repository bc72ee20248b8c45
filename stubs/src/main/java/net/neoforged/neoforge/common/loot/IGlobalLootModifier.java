// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.IGlobalLootModifier: changes the items of every loot roll it applies to.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** A modifier's "conditions" field: a list of conditions, all of which must pass. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootItemCondition.DIRECT_CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), java.util.List::of);

    /** Takes the rolled items and returns the (possibly changed) list. */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The codec that reads and writes this modifier (registered under GLOBAL_LOOT_MODIFIER_SERIALIZERS). */
    MapCodec<? extends IGlobalLootModifier> codec();
}

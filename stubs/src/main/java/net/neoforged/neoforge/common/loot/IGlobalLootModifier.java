// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.IGlobalLootModifier: changes the items of every loot roll it applies to.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** A modifier's "conditions" field: a list of conditions, all of which must pass. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootItemCondition.DIRECT_CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), java.util.List::of);

    /** The codec that reads and writes this modifier (registered under GLOBAL_LOOT_MODIFIER_SERIALIZERS). */
    MapCodec<? extends IGlobalLootModifier> codec();
}

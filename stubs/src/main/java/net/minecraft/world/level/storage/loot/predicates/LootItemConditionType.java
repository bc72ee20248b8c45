// Stand-in for the host's net.minecraft.world.level.storage.loot.predicates.LootItemConditionType: the codec of one kind of loot condition.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {
}

// Stand-in for the host's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a test a loot roll must pass.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** A condition as data: "condition" names its type, the other fields are that type's. */
    Codec<LootItemCondition> DIRECT_CODEC = LootItemConditions.TYPE_CODEC.dispatch("condition", LootItemCondition::getType, LootItemConditionType::codec);

    LootItemConditionType getType();
}

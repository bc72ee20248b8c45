// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.LootModifier: a loot modifier that applies only when all its conditions pass.
package net.neoforged.neoforge.common.loot;

import java.util.function.Predicate;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;
    private final Predicate<LootContext> combinedConditions;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        this.conditions = conditionsIn;
        this.combinedConditions = context -> {
            for (LootItemCondition condition : conditionsIn) {
                if (!condition.test(context)) return false;
            }
            return true;
        };
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}

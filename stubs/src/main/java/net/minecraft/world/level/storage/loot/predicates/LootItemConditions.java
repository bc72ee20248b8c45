// Stand-in for the host's net.minecraft.world.level.storage.loot.predicates.LootItemConditions: the loot condition types by id
// (only the ones kept here: random chance and NeoForge's loot table id).
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

public class LootItemConditions {
    private static final Map<ResourceLocation, LootItemConditionType> TYPES = new LinkedHashMap<>();

    public static final LootItemConditionType RANDOM_CHANCE = register(ResourceLocation.withDefaultNamespace("random_chance"), new LootItemConditionType(LootItemRandomChanceCondition.CODEC));
    public static final LootItemConditionType LOOT_TABLE_ID = register(ResourceLocation.fromNamespaceAndPath("neoforge", "loot_table_id"), new LootItemConditionType(LootTableIdCondition.CODEC));

    /** Reads a type id, failing on an id with no type. */
    public static final Codec<LootItemConditionType> TYPE_CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> TYPES.containsKey(id) ? DataResult.success(TYPES.get(id)) : DataResult.error(() -> "Unknown loot condition type: " + id),
            type -> TYPES.entrySet().stream().filter(e -> e.getValue() == type).map(Map.Entry::getKey).findFirst().orElseThrow());

    private static LootItemConditionType register(ResourceLocation id, LootItemConditionType type) {
        TYPES.put(id, type);
        return type;
    }
}

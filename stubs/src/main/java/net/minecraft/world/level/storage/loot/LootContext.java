// Stand-in for the host's net.minecraft.world.level.storage.loot.LootContext: the level, randomness and loot table id a loot roll (and its modifiers) works with.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(ServerLevel level, RandomSource random, ResourceLocation queriedLootTableId) {
        this.level = level;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** NeoForge: the id of the loot table being rolled. */
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}

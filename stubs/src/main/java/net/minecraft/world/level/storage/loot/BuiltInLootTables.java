// Stand-in for the host's net.minecraft.world.level.storage.loot.BuiltInLootTables: the keys of the game's chest loot tables.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = key("chests/simple_dungeon");
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = key("chests/abandoned_mineshaft");
    public static final ResourceKey<LootTable> ANCIENT_CITY = key("chests/ancient_city");
    public static final ResourceKey<LootTable> BASTION_TREASURE = key("chests/bastion_treasure");
    public static final ResourceKey<LootTable> END_CITY_TREASURE = key("chests/end_city_treasure");
    public static final ResourceKey<LootTable> VILLAGE_ARMORER = key("chests/village/village_armorer");
    public static final ResourceKey<LootTable> VILLAGE_WEAPONSMITH = key("chests/village/village_weaponsmith");

    /**
     * Unlike Minecraft's helper, this one keeps no set of all tables and does not reject
     * duplicates.
     */
    private static ResourceKey<LootTable> key(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace(path));
    }
}

// Stand-in for the host's net.minecraft.world.level.storage.loot.LootTable: a loot table (its rolls are not modelled; it gives nothing).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}

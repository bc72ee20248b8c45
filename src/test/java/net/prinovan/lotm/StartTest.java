/*
 * Boots the shared host and checks registration by id: named entries in the item, block, entity
 * type and mob effect registries, that the item registry hands back the object ItemInit holds, at
 * least one lotm entry in each of twelve more registries, the pathway registry's exact size, lotm
 * network payloads and the mod's config count.
 */
package net.prinovan.lotm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import org.junit.jupiter.api.Test;

/** Job 1: the mod, constructed by the host, fills every registry that LOTM registers. */
class StartTest {
    /**
     * Ids here are in the lotm namespace.
     */
    private static ResourceLocation lotm(String path) {
        return ResourceLocation.fromNamespaceAndPath("lotm", path);
    }

    /**
     * Passes if any key in the registry is in the lotm namespace; the failure message names the
     * registry.
     */
    private static void hasLotmEntries(Registry<?> registry) {
        assertTrue(registry.keySet().stream().anyMatch(id -> id.getNamespace().equals("lotm")),
                "no lotm entries in " + registry.key().location());
    }

    @Test
    void bootFillsEveryRegistryLotmRegisters() {
        // Booting happens in the test itself; when another test class booted first, TestHost
        // reuses that host.
        TestHost.host();
        assertTrue(BuiltInRegistries.ITEM.containsKey(lotm("singing")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(lotm("potion_cauldron")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(lotm("werewolf")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(lotm("ability_weakness")));
        // The entry under the id must be the object ItemInit registered, not just any item.
        assertEquals(ItemInit.SINGING.get(), BuiltInRegistries.ITEM.get(lotm("singing")));

        for (Registry<?> registry : new Registry<?>[]{BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.PARTICLE_TYPE,
                BuiltInRegistries.ARMOR_MATERIAL, BuiltInRegistries.FLUID, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_TYPE,
                BuiltInRegistries.CHUNK_GENERATOR, NeoForgeRegistries.ATTACHMENT_TYPES, NeoForgeRegistries.FLUID_TYPES,
                NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS}) {
            hasLotmEntries(registry);
        }
        assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(lotm("beyonder_holder")));

        Registry<BeyonderClass> pathways = BeyonderClassInit.getRegistry();
        // Exactly 22 pathways; adding or removing one changes this count.
        assertEquals(22, pathways.keySet().size());
        assertTrue(NetworkRegistry.getPayloads().keySet().stream().anyMatch(id -> id.getNamespace().equals("lotm")));
        // The mod must register exactly two config files.
        assertEquals(2, ModList.get().getModContainerById("lotm").orElseThrow().getConfigs().size());
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.registries.GameData: the host's call that posts one RegisterEvent per registry on the mod bus, in dependency order.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class GameData {
    /**
     * Registries whose entries others build on come first (components and attributes before items,
     * fluid types before fluids before blocks before items, items before creative tabs); every
     * other registry follows in the order it was listed.
     */
    private static final List<String> ORDER = List.of(
            "minecraft:data_component_type", "minecraft:attribute", "minecraft:sound_event", "minecraft:particle_type",
            "neoforge:attachment_types", "neoforge:entity_data_serializers", "neoforge:fluid_type", "minecraft:fluid",
            "minecraft:block", "minecraft:entity_type", "minecraft:mob_effect", "minecraft:potion", "minecraft:armor_material",
            "minecraft:item");
    private static final String LAST = "minecraft:creative_mode_tab";

    private GameData() {
    }

    /**
     * Posts RegisterEvent on each mod bus for every registry in BuiltInRegistries.REGISTRY
     * (NeoForge's and mod-made ones included), one registry at a time across all the buses.
     */
    public static void postRegisterEvents(IEventBus... modBuses) {
        // Touch NeoForgeRegistries so its registries are listed.
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        List<Registry<?>> registries = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registries.add(registry);
        }
        List<Registry<?>> sorted = new ArrayList<>(registries);
        sorted.sort(Comparator.comparingInt(r -> rank(r, registries)));
        for (Registry<?> registry : sorted) {
            for (IEventBus modBus : modBuses) {
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
        }
    }

    private static int rank(Registry<?> registry, List<Registry<?>> listed) {
        ResourceLocation id = registry.key().location();
        int fixed = ORDER.indexOf(id.toString());
        if (fixed >= 0) return fixed;
        if (id.toString().equals(LAST)) return Integer.MAX_VALUE;
        return ORDER.size() + listed.indexOf(registry);
    }
}

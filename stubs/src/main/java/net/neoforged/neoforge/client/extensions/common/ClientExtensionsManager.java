// Stand-in for NeoForge's client extensions manager: the client extensions of each item, fluid type and effect, gathered once on the client.
package net.neoforged.neoforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new IdentityHashMap<>();
    static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPES = new IdentityHashMap<>();
    static final Map<MobEffect, IClientMobEffectExtensions> MOB_EFFECTS = new IdentityHashMap<>();

    private ClientExtensionsManager() {
    }

    /**
     * Client side, after registration: asks every registered item, effect and fluid type for its
     * extensions (initializeClient), then posts RegisterClientExtensionsEvent on the mod buses.
     */
    public static void init(IEventBus... modBuses) {
        // A new client gathers afresh (tests may start more than one in a run).
        ITEMS.clear();
        FLUID_TYPES.clear();
        MOB_EFFECTS.clear();
        for (Item item : BuiltInRegistries.ITEM) item.initializeClient(ext -> register(ITEMS, item, ext));
        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) effect.initializeClient(ext -> register(MOB_EFFECTS, effect, ext));
        for (FluidType type : NeoForgeRegistries.FLUID_TYPES) type.initializeClient(ext -> register(FLUID_TYPES, type, ext));
        RegisterClientExtensionsEvent event = new RegisterClientExtensionsEvent();
        for (IEventBus modBus : modBuses) modBus.post(event);
    }

    static <T, E> void register(Map<T, E> map, T target, E extensions) {
        if (map.putIfAbsent(target, extensions) != null) {
            throw new IllegalStateException("Client extensions for " + target + " are already registered");
        }
    }
}

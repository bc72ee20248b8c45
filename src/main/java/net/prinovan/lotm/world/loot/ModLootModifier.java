/*
 * Registers the codec that decodes the add-item global loot modifier under the "lotm" namespace;
 * the holder only resolves after register hooks the deferred register onto the mod event bus.
 */
package net.prinovan.lotm.world.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModLootModifier {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS = DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "lotm");

    /**
     * Loot modifier files whose type is lotm:add_item are decoded through AddItemModifier.CODEC.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AddItemModifier>> ADD_ITEM = LOOT_MODIFIER_SERIALIZERS.register("add_item", () -> AddItemModifier.CODEC);

    public static void register(IEventBus eventBUs) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBUs);
    }
}

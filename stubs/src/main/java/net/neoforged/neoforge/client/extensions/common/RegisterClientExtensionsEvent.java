// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: mod-bus event in which mods give items, fluid types and effects their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) ClientExtensionsManager.register(ClientExtensionsManager.ITEMS, item, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) {
        for (FluidType type : fluidTypes) ClientExtensionsManager.register(ClientExtensionsManager.FLUID_TYPES, type, extensions);
    }

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
        for (MobEffect effect : effects) ClientExtensionsManager.register(ClientExtensionsManager.MOB_EFFECTS, effect, extensions);
    }
}

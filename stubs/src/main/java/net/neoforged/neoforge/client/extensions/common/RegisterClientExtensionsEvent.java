// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: mod-bus event in which mods give items, fluid types and effects their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) ClientExtensionsManager.register(ClientExtensionsManager.ITEMS, item, extensions);
    }
}

// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: the mod-bus event the host posts for client setup, on the client side only.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}

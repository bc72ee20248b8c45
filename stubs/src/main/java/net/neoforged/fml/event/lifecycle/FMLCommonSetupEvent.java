// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: the mod-bus event the host posts for common setup, after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}

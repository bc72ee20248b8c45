// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLDedicatedServerSetupEvent: the mod-bus event the host posts for dedicated server setup.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent(ModContainer container) {
        super(container);
    }
}

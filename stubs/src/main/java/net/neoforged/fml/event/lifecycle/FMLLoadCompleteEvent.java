// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent: the mod-bus event the host posts for the end of loading.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent(ModContainer container) {
        super(container);
    }
}

// Stand-in for the host's net.minecraft.core.DefaultedRegistry: a registry that answers a default entry for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}

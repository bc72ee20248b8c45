// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegistryBuilder: settings for a new mod registry; the stand-in keeps them and builds a MappedRegistry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /** Makes the registry and lists it in BuiltInRegistries.REGISTRY, so the host posts a RegisterEvent for it. */
    public Registry<T> create() {
        return BuiltInRegistries.registerSimple(registryKey);
    }
}

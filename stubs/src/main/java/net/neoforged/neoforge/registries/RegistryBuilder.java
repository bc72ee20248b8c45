// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegistryBuilder: settings for a new mod registry; the stand-in keeps them and builds a MappedRegistry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private ResourceLocation defaultKey;
    private int maxId = Integer.MAX_VALUE;
    private boolean sync;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public RegistryBuilder<T> defaultKey(ResourceLocation key) {
        this.defaultKey = key;
        return this;
    }

    public RegistryBuilder<T> defaultKey(ResourceKey<T> key) {
        return defaultKey(key.location());
    }

    public RegistryBuilder<T> maxId(int maxId) {
        this.maxId = maxId;
        return this;
    }

    public RegistryBuilder<T> sync(boolean sync) {
        this.sync = sync;
        return this;
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    public int getMaxId() {
        return maxId;
    }

    public boolean isSync() {
        return sync;
    }

    /** Makes the registry and lists it in BuiltInRegistries.REGISTRY, so the host posts a RegisterEvent for it. */
    public Registry<T> create() {
        MappedRegistry<T> registry = BuiltInRegistries.registerSimple(registryKey);
        return registry;
    }
}

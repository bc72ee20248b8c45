// Stand-in for the host's net.minecraft.tags.TagKey: names a tag of a registry; membership is held by the registry's tag map.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        TagKey<T> key = new TagKey<>(registry, location);
        return (TagKey<T>) VALUES.computeIfAbsent(key, k -> k);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}

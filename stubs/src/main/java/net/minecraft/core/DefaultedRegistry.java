// Stand-in for the host's net.minecraft.core.DefaultedRegistry: a registry that answers a default entry for unknown ids.
package net.minecraft.core;

/**
 * Declares nothing, unlike the host's getDefaultKey.
 */
public interface DefaultedRegistry<T> extends Registry<T> {
}

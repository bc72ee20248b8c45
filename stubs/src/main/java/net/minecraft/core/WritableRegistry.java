// Stand-in for the host's net.minecraft.core.WritableRegistry: a registry that takes new entries.
package net.minecraft.core;

public interface WritableRegistry<T> extends Registry<T> {
}

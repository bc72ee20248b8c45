// Stand-in for the host's net.minecraft.core.IdMap: values numbered in registration order.
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    /**
     * Only byId is declared; the host's also maps values back to ids.
     */
    T byId(int id);
}

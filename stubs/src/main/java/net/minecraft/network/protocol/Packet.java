// Stand-in for the host's net.minecraft.network.protocol.Packet: a game packet that a listener handles.
package net.minecraft.network.protocol;

/**
 * Empty here; the game's Packet declares type and handle.
 */
public interface Packet<T> {
}

// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener: the client side that handles
// the game packets the server sends.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

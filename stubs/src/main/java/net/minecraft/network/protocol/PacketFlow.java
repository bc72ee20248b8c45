// Stand-in for the host's net.minecraft.network.protocol.PacketFlow: the direction a packet travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    /** NeoForge: the side that receives packets going this way. */
    public net.neoforged.fml.LogicalSide getReceptionSide() {
        return this == SERVERBOUND ? net.neoforged.fml.LogicalSide.SERVER : net.neoforged.fml.LogicalSide.CLIENT;
    }
}

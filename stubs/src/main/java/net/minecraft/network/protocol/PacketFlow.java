// Stand-in for the host's net.minecraft.network.protocol.PacketFlow: the direction a packet travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    public PacketFlow getOpposite() {
        return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
    }

    public boolean isClientbound() {
        return this == CLIENTBOUND;
    }

    public boolean isServerbound() {
        return this == SERVERBOUND;
    }

    /** NeoForge: the side that receives packets going this way. */
    public net.neoforged.fml.LogicalSide getReceptionSide() {
        return this == SERVERBOUND ? net.neoforged.fml.LogicalSide.SERVER : net.neoforged.fml.LogicalSide.CLIENT;
    }
}

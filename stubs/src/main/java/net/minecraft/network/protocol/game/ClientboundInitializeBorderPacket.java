// Stand-in for the host's net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket: a world border's
// centre, size and warnings.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public class ClientboundInitializeBorderPacket implements Packet<ClientGamePacketListener> {
    /**
     * Minecraft also sends the old size, lerp time and absolute maximum size, which this stub
     * leaves out.
     */
    private final double newCenterX;
    private final double newCenterZ;
    private final double newSize;
    private final int warningBlocks;
    private final int warningTime;

    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this.newCenterX = border.getCenterX();
        this.newCenterZ = border.getCenterZ();
        this.newSize = border.getSize();
        this.warningBlocks = border.getWarningBlocks();
        this.warningTime = border.getWarningTime();
    }
}

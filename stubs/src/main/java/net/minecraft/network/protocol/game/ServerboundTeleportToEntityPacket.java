// Stand-in for the host's net.minecraft.network.protocol.game.ServerboundTeleportToEntityPacket: a spectator asks to
// teleport to the entity with this UUID.
package net.minecraft.network.protocol.game;

import java.util.UUID;

/**
 * Not a Packet here, unlike the game's class.
 */
public class ServerboundTeleportToEntityPacket {
    private final UUID uuid;

    public ServerboundTeleportToEntityPacket(UUID uuid) {
        this.uuid = uuid;
    }
}

// Stand-in for the host's net.minecraft.server.level.ChunkMap: sends chunk and entity updates to watching clients; the stand-in has no remote clients, so nothing goes out.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void broadcast(Entity entity, Packet<?> packet) {
    }
}

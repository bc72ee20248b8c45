// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerAboutToStartEvent: posted on the game bus before the server loads its levels.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartingEvent: posted on the game bus when the server is starting, after its levels are loaded.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}

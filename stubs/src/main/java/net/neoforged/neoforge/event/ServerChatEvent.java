// Stand-in for NeoForge's net.neoforged.neoforge.event.ServerChatEvent: posted when the server receives a chat line from a player; cancelling keeps it from being broadcast.
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ServerChatEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final String rawText;
    private Component message;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }

    /** The message as it will be broadcast (may have been changed by a handler). */
    public Component getMessage() {
        // Handlers cannot change it here. NeoForge's event has setMessage.
        return message;
    }
}

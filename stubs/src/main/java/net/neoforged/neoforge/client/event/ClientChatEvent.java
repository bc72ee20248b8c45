// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientChatEvent: posted when the local player sends a chat line; cancelling keeps it from being sent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatEvent extends Event implements ICancellableEvent {
    /**
     * There is no setter here, unlike NeoForge's setMessage.
     */
    private String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

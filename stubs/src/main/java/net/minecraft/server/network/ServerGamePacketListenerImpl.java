// Stand-in for the host's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection on the
// server. There is no network: packets sent are kept in order, for the host to read or hand on; chat lines the player
// sends arrive through handleChat.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /**
     * A chat line this player sent: ServerChatEvent is posted first (cancelled: it goes nowhere);
     * then the message, as the handlers left it, goes to every player as "<name> message".
     */
    public void handleChat(String message) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, message, Component.literal(message)));
        if (!event.isCanceled()) {
            player.server.getPlayerList().broadcastSystemMessage(
                    Component.translatableWithFallback("chat.type.text", "<%s> %s", player.getDisplayName(), event.getMessage()), false);
        }
    }

    /** Moves the player to the position and rotation. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        // Moves at once; the host sends a position packet and waits for the client's confirmation.
        player.moveTo(x, y, z, yRot, xRot);
    }
}

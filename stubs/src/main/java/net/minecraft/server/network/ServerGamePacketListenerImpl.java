// Stand-in for the host's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection on the
// server. There is no network: packets sent are kept in order, for the host to read or hand on.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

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

    /** The packets sent so far, oldest first; the list is emptied. */
    public List<Packet<?>> drainSentPackets() {
        List<Packet<?>> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    /** Moves the player to the position and rotation. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }
}

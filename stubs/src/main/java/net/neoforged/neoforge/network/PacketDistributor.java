// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads; each is written with its codec into a RegistryFriendlyByteBuf,
// read back and handed to its registered handler in this same process (one context per receiving player).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.handling.PayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Unlike NeoForge, nothing goes over a connection: each payload is encoded, decoded and handled at
 * once on the calling thread, once per target player.
 */
public final class PacketDistributor {
    private static Supplier<ServerPlayer> localPlayer;

    private PacketDistributor() {
    }

    /**
     * Host side: the player the stand-in client plays as, used as the sender of sendToServer.
     * When unset, the server's first player is taken.
     */
    public static void setLocalPlayer(Supplier<ServerPlayer> player) {
        localPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // NeoForge sends from the client's own connection; here the sender is the supplied local
        // player or else the server's first player.
        ServerPlayer sender = localPlayer != null ? localPlayer.get() : firstPlayer();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no local player");
        }
        deliver(payload, PacketFlow.SERVERBOUND, sender);
        for (CustomPacketPayload p : payloads) deliver(p, PacketFlow.SERVERBOUND, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(List.of(player), payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send to all players: no server is running");
        }
        toClients(new ArrayList<>(server.getPlayerList().getPlayers()), payload, payloads);
    }

    /** Players (other than the entity itself) whose view reaches the entity's chunk. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(tracking(entity, false), payload, payloads);
    }

    /** As sendToPlayersTrackingEntity, plus the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClients(tracking(entity, true), payload, payloads);
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean andSelf) {
        List<ServerPlayer> targets = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send to players tracking an entity on the client");
        }
        int cx = ((int) Math.floor(entity.getX())) >> 4;
        int cz = ((int) Math.floor(entity.getZ())) >> 4;
        for (ServerPlayer p : level.players()) {
            if (p == entity ? andSelf : inView(p, cx, cz)) targets.add(p);
        }
        return targets;
    }

    private static boolean inView(ServerPlayer player, int chunkX, int chunkZ) {
        int px = ((int) Math.floor(player.getX())) >> 4;
        int pz = ((int) Math.floor(player.getZ())) >> 4;
        // Unlike NeoForge, which uses the entity tracker's list of players, this is a square of
        // view-distance chunks around the player; with view distance 10, a player in chunk 2
        // reaches chunks -8 to 12.
        return Math.max(Math.abs(px - chunkX), Math.abs(pz - chunkZ)) <= player.server.getPlayerList().getViewDistance();
    }

    private static void toClients(List<ServerPlayer> targets, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer target : targets) {
            deliver(payload, PacketFlow.CLIENTBOUND, target);
            for (CustomPacketPayload p : payloads) deliver(p, PacketFlow.CLIENTBOUND, target);
        }
    }

    private static ServerPlayer firstPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return null;
        return server.getPlayerList().getPlayers().get(0);
    }

    /** Writes the payload with its codec, reads it back and runs the handler with a context for the player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, ServerPlayer player) {
        NetworkRegistry.PayloadRegistration registration = NetworkRegistry.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        if (!registration.flows().contains(flow)) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent "
                    + (flow == PacketFlow.CLIENTBOUND ? "to the client" : "to the server"));
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryAccess access = server != null ? server.registryAccess() : RegistryAccess.EMPTY;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        StreamCodec codec = registration.codec();
        codec.encode(buf, payload);
        CustomPacketPayload read = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        ((IPayloadHandler) registration.handler()).handle(read, new PayloadContext(player, flow));
    }
}

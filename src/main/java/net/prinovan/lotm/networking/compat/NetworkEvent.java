package net.prinovan.lotm.networking.compat;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The packet context the mod's packets are written against: a thin view over NeoForge's
 * {@link IPayloadContext}, built by {@code LOTMNetworkHandler} for every payload it receives.
 */
public final class NetworkEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger("lotm/network");

    /**
     * Holder for the nested Context only; it is never instantiated.
     */
    private NetworkEvent() {
    }

    public static final class Context {
        private final IPayloadContext payloadContext;

        public Context(IPayloadContext payloadContext) {
            this.payloadContext = payloadContext;
        }

        /**
         * The player who sent a server-bound packet. Packets the client receives have no sender,
         * so this is null for them.
         */
        @Nullable
        public ServerPlayer getSender() {
            // Checked before the player, so a client-bound packet never reports a sender even
            // where the context holds a player.
            if (payloadContext.flow() != PacketFlow.SERVERBOUND) {
                return null;
            }
            // Any player that is not a ServerPlayer also yields null, so every handler treats that
            // case like a missing sender.
            return payloadContext.player() instanceof ServerPlayer sender ? sender : null;
        }

        /** The direction the packet travelled; its reception side tells client from server. */
        public PacketFlow getDirection() {
            return payloadContext.flow();
        }

        /**
         * Runs the work on the receiving side's main thread. A failure inside the work is logged
         * with the packet direction instead of being lost in the returned future.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // whenComplete only observes the outcome. The returned future still completes
            // exceptionally, so a caller that waits on it sees the failure too.
            return payloadContext.enqueueWork(work).whenComplete((ignored, error) -> {
                if (error != null) {
                    LOGGER.error("Packet work failed ({})", payloadContext.flow(), error);
                }
            });
        }

        /** NeoForge counts every payload it hands over as handled, so there is nothing to record. */
        public void setPacketHandled(boolean handled) {
        }

        /** The NeoForge context this one wraps. */
        public IPayloadContext payloadContext() {
            return payloadContext;
        }
    }
}

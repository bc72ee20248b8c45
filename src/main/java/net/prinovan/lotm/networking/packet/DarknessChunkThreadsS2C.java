/*
 * Server-to-client packet of two var-ints, applied on the client main thread by passing them to
 * ClientChunkBuilderThreads.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientChunkBuilderThreads;

/**
 * Asks the client to lend {@code threads} chunk-builder threads for
 * {@code durationTicks}, or to restore the default when {@code threads} is zero or less.
 */
public class DarknessChunkThreadsS2C {
    private final int threads;
    private final int durationTicks;

    public DarknessChunkThreadsS2C(int threads, int durationTicks) {
        this.threads = threads;
        this.durationTicks = durationTicks;
    }

    public DarknessChunkThreadsS2C(FriendlyByteBuf buf) {
        this.threads = buf.readVarInt();
        this.durationTicks = buf.readVarInt();
    }

    /**
     * Written in the order the buffer constructor reads them: threads first, then durationTicks.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(threads);
        buf.writeVarInt(durationTicks);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A thread count of zero or less selects restore and ignores durationTicks. For
            // example, (0, 200) restores the default, while (2, 200) calls lend(2, 200).
            if (threads <= 0) {
                ClientChunkBuilderThreads.restore();
            } else {
                ClientChunkBuilderThreads.lend(threads, durationTicks);
            }
        });
        context.setPacketHandled(true);
    }
}

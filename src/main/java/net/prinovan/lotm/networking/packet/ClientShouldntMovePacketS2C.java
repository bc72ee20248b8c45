package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientShouldntMoveData;

/**
 * Server-to-client: locks the local player's movement for the given ticks. A packet of 0 ticks
 * ({@link #clear()}) lifts a running lock at once.
 */
public class ClientShouldntMovePacketS2C {
    private final int ticks;

    public ClientShouldntMovePacketS2C(int ticks) {
        // A negative count is sent as 0, which lifts the lock in the same way as clear().
        this.ticks = Math.max(0, ticks);
    }

    public ClientShouldntMovePacketS2C(FriendlyByteBuf buf) {
        // Taken as written; the clamp is only in the sending constructor.
        this.ticks = buf.readVarInt();
    }

    /** The packet that frees the player again. */
    public static ClientShouldntMovePacketS2C clear() {
        return new ClientShouldntMovePacketS2C(0);
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientShouldntMoveData.setLockedTicks(ticks));
        context.setPacketHandled(true);
        return true;
    }
}

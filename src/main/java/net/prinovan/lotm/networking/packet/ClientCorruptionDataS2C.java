package net.prinovan.lotm.networking.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientCorruptionData;

/**
 * Server to client: the local player's corruption per pathway, in percent, each pathway by its
 * registry id. It replaces what the client held.
 */
public class ClientCorruptionDataS2C {
    private final Map<BeyonderClass, Integer> corruption;

    public ClientCorruptionDataS2C(Map<BeyonderClass, Integer> corruption) {
        this.corruption = corruption;
    }

    /** An id the client does not know is read and dropped. */
    public ClientCorruptionDataS2C(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Sized to the count sent. A count of 0 reads back as an empty map.
        this.corruption = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            BeyonderClass pathway = BeyonderClassInit.getRegistry().get(buf.readResourceLocation());
            // The percent is read even when the id is unknown, so the next entry still starts at
            // the right place in the buffer.
            int percent = buf.readVarInt();
            if (pathway != null) {
                this.corruption.put(pathway, percent);
            }
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        // Entries go out in HashMap order. The reader keys by id and does not rely on that order.
        buf.writeVarInt(corruption.size());
        for (Map.Entry<BeyonderClass, Integer> entry : corruption.entrySet()) {
            buf.writeResourceLocation(BeyonderClassInit.getRegistry().getKey(entry.getKey()));
            buf.writeVarInt(entry.getValue());
        }
    }

    public static void handle(ClientCorruptionDataS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientCorruptionData.setCorruption(msg.corruption));
        ctx.get().setPacketHandled(true);
    }
}

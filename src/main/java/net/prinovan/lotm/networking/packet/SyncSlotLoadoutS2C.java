/*
 * Carries a player's whole slot loadout from server to client as a map of page index to a map of
 * slot index to a string entry. toByte writes it as nested count-prefixed lists, the buffer
 * constructor rebuilds the same nesting, and handle hands the result to
 * ClientSlotLoadoutData.setLoadout on the client.
 */
package net.prinovan.lotm.networking.packet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import net.prinovan.lotm.util.DistExecutor;

public class SyncSlotLoadoutS2C {

    /** pageIndex -> (slotIndex -> bound entry) */
    private final Map<Integer, Map<Integer, String>> loadout;

    /**
     * Keeps the given map without copying, so toByte sends whatever it holds at encode time.
     */
    public SyncSlotLoadoutS2C(Map<Integer, Map<Integer, String>> loadout) {
        this.loadout = loadout;
    }

    public SyncSlotLoadoutS2C(FriendlyByteBuf buffer) {
        int pageCount = buffer.readVarInt();
        // LinkedHashMap keeps pages and slots in the order they arrive, which is the sender's
        // iteration order.
        this.loadout = new LinkedHashMap<>();
        for (int i = 0; i < pageCount; i++) {
            int page = buffer.readVarInt();
            int slotCount = buffer.readVarInt();
            Map<Integer, String> slots = new LinkedHashMap<>();
            for (int j = 0; j < slotCount; j++) {
                int slot = buffer.readVarInt();
                slots.put(slot, buffer.readUtf());
            }
            this.loadout.put(page, slots);
        }
    }

    public void toByte(FriendlyByteBuf buffer) {
        // Layout is the page count, then for each page its index, its slot count and the (slot
        // index, UTF string) pairs; an empty map writes only a 0.
        buffer.writeVarInt(loadout.size());
        for (Map.Entry<Integer, Map<Integer, String>> pageEntry : loadout.entrySet()) {
            buffer.writeVarInt(pageEntry.getKey());
            buffer.writeVarInt(pageEntry.getValue().size());
            for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                buffer.writeVarInt(slotEntry.getKey());
                buffer.writeUtf(slotEntry.getValue());
            }
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientSlotLoadoutData.setLoadout(loadout)
        ));
        context.setPacketHandled(true);
        return true;
    }
}

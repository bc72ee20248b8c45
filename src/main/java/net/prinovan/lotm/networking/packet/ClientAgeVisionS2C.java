/*
 * Moves a map of entity ids to age percentages to the client, where it replaces the spirit-vision
 * snapshot on the main thread. On the wire it is a VarInt count followed by key and value VarInt
 * pairs in the map's iteration order.
 */
package net.prinovan.lotm.networking.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientAgeVisionData;

/**
 * Server-to-client: age readings (entity id to age percent) for spirit vision. An empty map clears
 * the readings shown before.
 */
public class ClientAgeVisionS2C {
    private final Map<Integer, Integer> percents;

    public ClientAgeVisionS2C(Map<Integer, Integer> percents) {
        this.percents = percents;
    }

    public ClientAgeVisionS2C(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The map is presized from the count read off the wire.
        this.percents = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The key is read before its value, matching toByte. If a key appears twice, the later
            // value replaces the earlier one.
            percents.put(buf.readVarInt(), buf.readVarInt());
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(percents.size());
        for (Map.Entry<Integer, Integer> entry : percents.entrySet()) {
            buf.writeVarInt(entry.getKey());
            buf.writeVarInt(entry.getValue());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientAgeVisionData.setSnapshot(percents));
        context.setPacketHandled(true);
        return true;
    }
}

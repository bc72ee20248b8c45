/*
 * Syncs a map from entity ids to Faith values to the client. Each entry is written as a varint id
 * plus the faith's pathway name, and on read the name is turned back into a Faith through
 * Faith.byPathwayName. handle stores the whole map in ClientFaithData as a snapshot stamped with
 * the client level's game time.
 */
package net.prinovan.lotm.networking.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientFaithData;

public class ClientFaithDataS2C {
    private final Map<Integer, Faith> faiths;

    public ClientFaithDataS2C(Map<Integer, Faith> faiths) {
        this.faiths = faiths;
    }

    public ClientFaithDataS2C(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.faiths = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            int entityId = buf.readVarInt();
            Faith faith = Faith.byPathwayName(buf.readUtf());
            // Names that resolve to Faith.NONE are dropped, so the map can end up smaller than
            // size; for example, 3 entries sent with one NONE decode to 2.
            if (faith != Faith.NONE) {
                this.faiths.put(entityId, faith);
            }
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(faiths.size());
        for (Map.Entry<Integer, Faith> entry : faiths.entrySet()) {
            buf.writeVarInt(entry.getKey());
            buf.writeUtf(entry.getValue().getPathwayName());
        }
    }

    public static void handle(ClientFaithDataS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a client level there is no game time to stamp, so the snapshot is skipped.
            if (mc.level != null) {
                ClientFaithData.setSnapshot(msg.faiths, mc.level.getGameTime());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

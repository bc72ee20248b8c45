package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.client.suggest.SuggestionClient;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: divination targets matching a suggestion request, and the sender's divination
 * status (whether they may divinate, why not, and their two range ceilings).
 */
public class SuggestionResponseS2C {

    /** One suggested target: its id (a registry id or a player name) and its category. */
    public record Entry(String id, String type) {
    }

    /**
     * Small ranges bound block and entity searches, large ranges the rest. The locked reason is
     * empty while divination is available.
     */
    public record Status(boolean canDivinate, String lockedReason, int maxRangeSmall, int maxRangeLarge) {
    }

    private final List<Entry> entries;
    private final Status status;

    public SuggestionResponseS2C(List<Entry> entries, Status status) {
        // The list is kept as given, not copied.
        this.entries = entries;
        this.status = status;
    }

    public SuggestionResponseS2C(FriendlyByteBuf buf) {
        // The entry count comes first. Each entry is then read as id, then type.
        int size = buf.readVarInt();
        this.entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(buf.readUtf(), buf.readUtf()));
        }
        // Status follows the entries, read in the record's field order.
        this.status = new Status(buf.readBoolean(), buf.readUtf(), buf.readVarInt(), buf.readVarInt());
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buf.writeUtf(entry.id());
            buf.writeUtf(entry.type());
        }
        buf.writeBoolean(status.canDivinate());
        // Written with writeUtf, so it must not be null. The request side sends an empty string
        // when divination is unlocked.
        buf.writeUtf(status.lockedReason());
        buf.writeVarInt(status.maxRangeSmall());
        buf.writeVarInt(status.maxRangeLarge());
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public Status getStatus() {
        return status;
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Runs only on the client dist, so SuggestionClient is called only there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SuggestionClient.setSuggestions(entries, status)));
        context.setPacketHandled(true);
        return true;
    }
}

/*
 * Server sends the client one acting snapshot per sequence number, and the client replaces its
 * ClientPathwayActingData with the whole map. Each snapshot goes out as digestion and immersion
 * values, then two lists of description/locked pairs. The ritual flag, two ritual strings and a
 * fulfilled flag follow. The buffer constructor reads these back in exactly that order, so a field
 * added to toByte must be read at the same position there.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.capabilities.acting_data.SequenceActingSnapshot;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientPathwayActingData;

public class SequenceActingInfoS2C {

    /**
     * Bounds every string on both write and read; writeUtf and readUtf throw on a longer string,
     * so text over 1024 characters fails rather than being cut.
     */
    private static final int MAX_TEXT_LENGTH = 1024;

    private final Map<Integer, SequenceActingSnapshot> snapshots;

    public SequenceActingInfoS2C(Map<Integer, SequenceActingSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public SequenceActingInfoS2C(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // LinkedHashMap keeps sequences in the order the server's map listed them.
        Map<Integer, SequenceActingSnapshot> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            int sequence = buf.readVarInt();
            int digestion = buf.readVarInt();
            int immersion = buf.readVarInt();
            List<String> dDesc = new ArrayList<>();
            List<Boolean> dLocked = new ArrayList<>();
            readEntries(buf, dDesc, dLocked);
            List<String> iDesc = new ArrayList<>();
            List<Boolean> iLocked = new ArrayList<>();
            readEntries(buf, iDesc, iLocked);
            boolean hasRitual = buf.readBoolean();
            String ritualDescription = buf.readUtf(MAX_TEXT_LENGTH);
            String ritualProgress = buf.readUtf(MAX_TEXT_LENGTH);
            boolean ritualFulfilled = buf.readBoolean();
            map.put(sequence, new SequenceActingSnapshot(
                    digestion, immersion,
                    dDesc, dLocked, iDesc, iLocked,
                    hasRitual, ritualDescription, ritualProgress, ritualFulfilled));
        }
        this.snapshots = map;
    }

    /**
     * Fills two parallel lists so index i in descriptions matches index i in locked; a count of
     * zero leaves both empty.
     */
    private static void readEntries(FriendlyByteBuf buf, List<String> descriptions, List<Boolean> locked) {
        int size = buf.readVarInt();
        for (int i = 0; i < size; i++) {
            descriptions.add(buf.readUtf(MAX_TEXT_LENGTH));
            locked.add(buf.readBoolean());
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(snapshots.size());
        for (Map.Entry<Integer, SequenceActingSnapshot> entry : snapshots.entrySet()) {
            buf.writeVarInt(entry.getKey());
            SequenceActingSnapshot snap = entry.getValue();
            buf.writeVarInt(snap.digestion);
            buf.writeVarInt(snap.immersion);
            writeEntries(buf, snap.digestionDescriptions, snap.digestionLocked);
            writeEntries(buf, snap.immersionDescriptions, snap.immersionLocked);
            buf.writeBoolean(snap.hasRitual);
            // Null ritual strings are sent as empty, so the client never holds null here and
            // cannot tell null from empty after decoding.
            buf.writeUtf(snap.ritualDescription == null ? "" : snap.ritualDescription, MAX_TEXT_LENGTH);
            buf.writeUtf(snap.ritualProgress == null ? "" : snap.ritualProgress, MAX_TEXT_LENGTH);
            buf.writeBoolean(snap.ritualFulfilled);
        }
    }

    /**
     * Walks descriptions by index and reads locked at the same index, so locked needs at least as
     * many entries as descriptions, none of them null. Null descriptions go out as empty strings.
     */
    private static void writeEntries(FriendlyByteBuf buf, List<String> descriptions, List<Boolean> locked) {
        buf.writeVarInt(descriptions.size());
        for (int i = 0; i < descriptions.size(); i++) {
            buf.writeUtf(descriptions.get(i) == null ? "" : descriptions.get(i), MAX_TEXT_LENGTH);
            buf.writeBoolean(locked.get(i));
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Hands this packet's own map to the client cache, in work queued with enqueueWork.
        context.enqueueWork(() -> ClientPathwayActingData.set(this.snapshots));
        context.setPacketHandled(true);
        return true;
    }
}

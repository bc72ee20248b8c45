/*
 * Sends an appraisal result from server to client: a range, a count of scanned containers, a total
 * value, and a list of per-item entries, each holding an item id, a total, a stack count and a
 * value. On the wire this is three ints, an entry count, then each entry's id string followed by
 * three ints. The decoding constructor must read exactly that order. On the client, an empty list
 * clears the stored appraisal, while a non-empty one is passed to the update along with the three
 * header numbers.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MarauderClientData.ClientAppraisalData;

public class OpenAppraisalScreenS2C {

    private final int range;
    private final int scannedContainers;
    private final int totalValue;
    private final List<AppraisalEntryData> entries;

    public OpenAppraisalScreenS2C(int range, int scannedContainers, int totalValue, List<AppraisalEntryData> entries) {
        this.range = range;
        this.scannedContainers = scannedContainers;
        this.totalValue = totalValue;
        this.entries = entries;
    }

    public OpenAppraisalScreenS2C(FriendlyByteBuf buf) {
        this.range = buf.readInt();
        this.scannedContainers = buf.readInt();
        this.totalValue = buf.readInt();
        int size = buf.readInt();
        this.entries = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            String itemId = buf.readUtf();
            int total = buf.readInt();
            int stacks = buf.readInt();
            int value = buf.readInt();
            entries.add(new AppraisalEntryData(itemId, total, stacks, value));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.range);
        buf.writeInt(this.scannedContainers);
        buf.writeInt(this.totalValue);
        buf.writeInt(this.entries.size());

        for (AppraisalEntryData entry : entries) {
            buf.writeUtf(entry.itemId);
            buf.writeInt(entry.total);
            buf.writeInt(entry.stacks);
            buf.writeInt(entry.value);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // With no entries, the range and totals are not passed on; clear is called instead of
            // update.
            if (this.entries.isEmpty()) {
                ClientAppraisalData.clear();
            } else {
                List<ClientAppraisalData.Entry> dataEntries = new ArrayList<>();
                // Each wire entry is copied, field by field, into the client data's own entry
                // type.
                for (AppraisalEntryData d : this.entries) {
                    dataEntries.add(new ClientAppraisalData.Entry(d.itemId, d.total, d.stacks, d.value));
                }
                ClientAppraisalData.update(this.range, this.scannedContainers, this.totalValue, dataEntries);
            }
        });
        return true;
    }

    /**
     * A holder for one entry as it travels on the wire, with all fields final.
     */
    public static class AppraisalEntryData {
        public final String itemId;
        public final int total;
        public final int stacks;
        public final int value;

        public AppraisalEntryData(String itemId, int total, int stacks, int value) {
            this.itemId = itemId;
            this.total = total;
            this.stacks = stacks;
            this.value = value;
        }
    }
}

/*
 * Client-side holder for the latest appraisal scan: per-item entries plus range, scanned container
 * count, total value and receipt time. All state is static and shared across the client. update
 * replaces every field at once, and clear returns them to the empty state.
 */
package net.prinovan.lotm.util.MarauderClientData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ClientAppraisalData {
    public static final List<Entry> entries = new ArrayList<>();
    public static int totalValue = 0;
    public static int range = 0;
    public static int scannedContainers = 0;
    public static long lastUpdateTime = 0;

    /**
     * One item row keyed by its item id string, holding the item's total count, its number of
     * stacks and its value.
     */
    public static class Entry {
        public final String itemId;
        public final int total, stacks, value;
        public Entry(String itemId, int total, int stacks, int value) {
            this.itemId = itemId;
            this.total = total;
            this.stacks = stacks;
            this.value = value;
        }
        public Item getItem() {
            // itemId must be a valid resource location string, since parse throws on malformed
            // ids.
            return BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        }
    }

    public static void update(int range, int scannedContainers, int totalValue, List<Entry> newEntries) {
        ClientAppraisalData.range = range;
        ClientAppraisalData.scannedContainers = scannedContainers;
        ClientAppraisalData.totalValue = totalValue;

        // Clearing before addAll replaces the old rows instead of appending to them. The list
        // object stays the same, so code holding a reference to it sees the new contents.
        entries.clear();
        entries.addAll(newEntries);

        // A value of zero means no data has arrived since the last clear.
        lastUpdateTime = System.currentTimeMillis();
    }

    public static void clear() {
        entries.clear();
        totalValue = 0;
        range = 0;
        scannedContainers = 0;
        lastUpdateTime = 0;
    }
}

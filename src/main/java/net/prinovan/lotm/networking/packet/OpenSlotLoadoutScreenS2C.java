/*
 * Carries the quick menu's data from server to client: two lists of ability registry names and a
 * loadout map of page number to slot number to encoded entry. toByte writes each list as a varint
 * count followed by its strings, then the page count and, per page, the page number, its slot
 * count and slot-entry pairs; the buffer constructor reads in exactly that order. The handler
 * passes all three to ClientScreenHandlers.openSlotLoadoutScreen on the client's main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client answer to {@link OpenSlotLoadoutC2S}: opens the quick menu with the player's
 * own bindable abilities, their scribed and borrowed ones, and the current wheel loadout
 * (page to slot to encoded entry).
 */
public class OpenSlotLoadoutScreenS2C {
    private final List<String> abilityIds;
    private final List<String> scribedIds;
    private final Map<Integer, Map<Integer, String>> loadout;

    /**
     * The lists and map are stored by reference, so changes made to them before encoding end up on
     * the wire.
     */
    public OpenSlotLoadoutScreenS2C(List<String> abilityIds, List<String> scribedIds, Map<Integer, Map<Integer, String>> loadout) {
        this.abilityIds = abilityIds;
        this.scribedIds = scribedIds;
        this.loadout = loadout;
    }

    public OpenSlotLoadoutScreenS2C(FriendlyByteBuf buf) {
        this.abilityIds = readStrings(buf);
        this.scribedIds = readStrings(buf);
        // Example: one page 0 with entries in slots 1 and 3 arrives as varints 1, 0, 2, then slot
        // 1 and its string, then slot 3 and its string.
        int pages = buf.readVarInt();
        // LinkedHashMap keeps pages and slots in the order they were written, so the client sees
        // the server map's iteration order.
        this.loadout = new LinkedHashMap<>();
        for (int i = 0; i < pages; i++) {
            int page = buf.readVarInt();
            int slots = buf.readVarInt();
            Map<Integer, String> entries = new LinkedHashMap<>();
            for (int j = 0; j < slots; j++) {
                int slot = buf.readVarInt();
                entries.put(slot, buf.readUtf());
            }
            loadout.put(page, entries);
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        writeStrings(buf, abilityIds);
        writeStrings(buf, scribedIds);
        buf.writeVarInt(loadout.size());
        for (Map.Entry<Integer, Map<Integer, String>> page : loadout.entrySet()) {
            buf.writeVarInt(page.getKey());
            buf.writeVarInt(page.getValue().size());
            for (Map.Entry<Integer, String> slot : page.getValue().entrySet()) {
                buf.writeVarInt(slot.getKey());
                buf.writeUtf(slot.getValue());
            }
        }
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The count read from the wire is used as the initial capacity.
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.readUtf());
        }
        return list;
    }

    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String s : list) {
            buf.writeUtf(s);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openSlotLoadoutScreen(abilityIds, scribedIds, loadout)));
        context.setPacketHandled(true);
        return true;
    }
}

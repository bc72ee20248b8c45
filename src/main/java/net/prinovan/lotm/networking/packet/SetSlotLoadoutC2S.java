/*
 * Client sends its whole slot loadout, a map from pages to slot numbers to string keys. The server
 * stores it with SlotLoadout.setLoadout only when the sender has a BeyonderHolder with a current
 * class; otherwise the sender gets a red chat message. On the wire it is the page count, then for
 * each page its number, its slot count and the slot/key pairs. The buffer constructor reads
 * exactly what toByte writes.
 */
package net.prinovan.lotm.networking.packet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.SlotLoadout;

/**
 * Client -> server: Player sets the slot loadout
 */
public class SetSlotLoadoutC2S {

    /**
     * Outer key is the page number, inner key the slot number within that page, value the key
     * string.
     */
    private final Map<Integer, Map<Integer, String>> loadout;

    public SetSlotLoadoutC2S(Map<Integer, Map<Integer, String>> loadout) {
        this.loadout = loadout;
    }

    public SetSlotLoadoutC2S(FriendlyByteBuf buf) {
        int pageCount = buf.readVarInt();
        // LinkedHashMap keeps pages and slots in the order they were written; a repeated page or
        // slot number replaces the earlier entry, so the last one wins.
        this.loadout = new LinkedHashMap<>();
        for (int i = 0; i < pageCount; i++) {
            int page = buf.readVarInt();
            int slotCount = buf.readVarInt();
            Map<Integer, String> slots = new LinkedHashMap<>();
            for (int j = 0; j < slotCount; j++) {
                int slot = buf.readVarInt();
                String key = buf.readUtf();
                slots.put(slot, key);
            }
            loadout.put(page, slots);
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(loadout.size());
        for (Map.Entry<Integer, Map<Integer, String>> pageEntry : loadout.entrySet()) {
            buf.writeVarInt(pageEntry.getKey());
            buf.writeVarInt(pageEntry.getValue().size());
            for (Map.Entry<Integer, String> slotEntry : pageEntry.getValue().entrySet()) {
                buf.writeVarInt(slotEntry.getKey());
                buf.writeUtf(slotEntry.getValue());
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        var ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            // A player with no holder or no current class keeps whatever loadout was stored
            // before.
            if (holder != null && holder.getCurrentClass() != null) {
                SlotLoadout.setLoadout(player, loadout);
            } else {
                // sendSystemMessage puts this in chat, not on the action bar.
                player.sendSystemMessage(Component.literal("You don't have a pathway").withStyle(ChatFormatting.RED));
            }
        });
        ctx.setPacketHandled(true);
    }
}

/*
 * Client stores a curse preset. A slot index and a list of curse ids travel as a varint, a count
 * and strings, and the server turns the ids into a set of CurseEffect values for CursePresets.set.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CursePresets;

public class SetCursePresetC2S {

    private final int slot;
    private final List<String> curseIds;

    public SetCursePresetC2S(int slot, List<String> curseIds) {
        this.slot = slot;
        this.curseIds = curseIds;
    }

    public SetCursePresetC2S(FriendlyByteBuf buf) {
        this.slot = buf.readVarInt();
        int size = buf.readVarInt();
        this.curseIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            this.curseIds.add(buf.readUtf());
        }
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(slot);
        buf.writeVarInt(curseIds.size());
        for (String id : curseIds) {
            buf.writeUtf(id);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        var ctx = ctxSupplier.get();

        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            // Only slots 0 to 4 are accepted; any other slot is ignored with no reply to the
            // player.
            if (slot < 0 || slot >= 5) {
                return;
            }

            // The EnumSet drops duplicates, and ids that byId cannot resolve are skipped. For
            // example, a list naming one known effect twice plus an unknown id stores a one-effect
            // set, and an empty or all-unknown list stores an empty set.
            EnumSet<CurseEffect> effects = EnumSet.noneOf(CurseEffect.class);
            for (String id : curseIds) {
                CurseEffect effect = CurseEffect.byId(id);
                if (effect != null) {
                    effects.add(effect);
                }
            }
            CursePresets.set(player, slot, effects);
        });

        ctx.setPacketHandled(true);
    }
}

/*
 * Left-click packet without payload that steps the sender's Siren Song mode to the next one its
 * sequence permits, storing it under sirenSongItem in persistent data.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.SirenSong;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

public class SirenSongLeftClickC2S implements LeftClickType {
    public SirenSongLeftClickC2S() {}
    public SirenSongLeftClickC2S(FriendlyByteBuf buf) {}
    public void toByte(FriendlyByteBuf buf) {}

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender is read here, before the work is queued, and the lambda captures it.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            int seq = holder.getSequence();
            CompoundTag nbt = player.getPersistentData();

            // Advance to the next mode the player's sequence allows
            int current = SirenSong.currentMode(player);
            // Tries each mode at most once, wrapping from the last back to 1. A mode is allowed
            // when the sequence is at or below its MODE_MAX_SEQUENCE entry, so lower sequence
            // numbers unlock more. Example with limits {9, 7, 5}, sequence 7 and current mode 2:
            // it tries 3 (7 > 5, no), then 1 (7 ≤ 9, yes) and stores 1. If no mode fits, the tag
            // is left unchanged.
            for (int attempt = 0; attempt < SirenSong.MODE_MAX_SEQUENCE.length; attempt++) {
                current = current % SirenSong.MODE_MAX_SEQUENCE.length + 1;
                if (seq <= SirenSong.MODE_MAX_SEQUENCE[current - 1]) {
                    nbt.putInt("sirenSongItem", current);
                    break;
                }
            }

        });
        return true;
    }
}

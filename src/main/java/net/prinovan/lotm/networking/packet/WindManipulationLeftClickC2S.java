/*
 * Handles a payload-free request to advance the sender's Wind Manipulation mode. handle reads the
 * player's sequence and steps through the modes in a cycle from the current one. It stores the
 * first mode whose MODE_MAX_SEQUENCE entry is at or above that sequence under
 * "windManipulationItem" in persistent data.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.WindManipulation;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client -> server: cycle the Wind Manipulation mode to the next one the player's sequence allows.
 */
public class WindManipulationLeftClickC2S implements LeftClickType {

    public WindManipulationLeftClickC2S() {
    }

    public WindManipulationLeftClickC2S(FriendlyByteBuf buffer) {
    }

    public void toByte(FriendlyByteBuf buffer) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            final int playerSequence = holder.getSequence();
            CompoundTag tag = player.getPersistentData();

            int mode = WindManipulation.currentMode(player);
            for (int i = 0; i < WindManipulation.MODE_MAX_SEQUENCE.length; i++) {
                // Modes run 1..N and wrap: with N = 4 and current mode 4 the tries go 1, 2, 3, 4,
                // and a current mode of 0 starts at 1. The loop runs N times, so the current mode
                // is tried last, and if none qualifies the tag keeps its old value.
                mode = (mode % WindManipulation.MODE_MAX_SEQUENCE.length) + 1;
                if (playerSequence <= WindManipulation.MODE_MAX_SEQUENCE[mode - 1]) {
                    tag.putInt("windManipulationItem", mode);
                    return;
                }
            }
        });
        return true;
    }
}

package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpiritVisionHelper;

/**
 * Client-to-server, no payload: toggles the sender's spirit vision. The static helpers do the same
 * for server code, and keep the spirituality drain on the player's loop only while the sight is
 * open.
 */
public class SpiritVisionC2S {

    public SpiritVisionC2S() {
    }

    public SpiritVisionC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Players who may not use spirit vision are ignored. The static helpers below do not
            // repeat this check.
            if (player == null || !BeyonderUtil.canUseSpiritVision(player)) return;
            toggleSpiritVision(player);
        });
        context.setPacketHandled(true);
        return true;
    }

    /** Opens or closes the sight; opening is refused during a corruption lockout. */
    public static void toggleSpiritVision(ServerPlayer player) {
        SpiritVisionHelper.toggle(player);
        // The drain follows the state after the toggle, so a refused opening leaves the drain off
        // the loop.
        updateDrain(player);
    }

    /**
     * Sets the sight to a given state and brings the drain in line with the result.
     */
    public static void setSpiritVision(ServerPlayer player, boolean active) {
        SpiritVisionHelper.setActive(player, active);
        updateDrain(player);
    }

    /**
     * Adds the drain while the sight is open and removes it while closed, so loop membership
     * always follows the current state.
     */
    private static void updateDrain(ServerPlayer player) {
        if (SpiritVisionHelper.isActive(player)) {
            EventManager.addToRegularLoop(player, EFunctions.SPIRIT_VISION_DRAIN.get());
        } else {
            EventManager.removeFromRegularLoop(player, EFunctions.SPIRIT_VISION_DRAIN.get());
        }
    }
}

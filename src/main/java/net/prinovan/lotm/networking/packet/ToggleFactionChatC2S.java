/*
 * Lets a faction member flip a per-player faction-chat flag with an empty packet. The server keeps
 * the flag in the player's persistent data under KEY, tells the player the new state on the action
 * bar, and then resends the faction screen.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

/**
 * Client-to-server, no payload: switches the sender's faction chat on or off, then resends the
 * faction screen so its button shows the new state.
 */
public class ToggleFactionChatC2S {
    /**
     * Public so other code can read the same persistent-data entry this packet flips.
     */
    public static final String KEY = "factionChatEnabled";

    public ToggleFactionChatC2S() {
    }

    public ToggleFactionChatC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // With factions disabled in the common config, the packet is ignored and the flag
            // stays as it was.
            if (!Configs.COMMON.factionsEnabled.get()) return;
            // Only members have a faction chat to switch to.
            if (FactionData.getInstance(player.serverLevel()).getPlayerFaction(player.getUUID()) == null) return;
            // getBoolean returns false for a missing key, so the first toggle for any player turns
            // faction chat on.
            boolean enabled = !player.getPersistentData().getBoolean(KEY);
            player.getPersistentData().putBoolean(KEY, enabled);
            player.displayClientMessage(Component.literal(enabled
                            ? "Faction chat on: your messages go to your faction only."
                            : "Faction chat off.")
                    .withStyle(enabled ? ChatFormatting.DARK_AQUA : ChatFormatting.GRAY), true);
            // Runs after the flag is written, so the resent screen reflects the new value.
            OpenFactionMenuC2S.sendFactionScreen(player);
        });
        context.setPacketHandled(true);
        return true;
    }
}

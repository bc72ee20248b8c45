/*
 * Asks the server to upgrade the sender's faction; the packet has no body, so encode and the
 * buffer constructor read and write nothing. The queued work resolves the sender, the factions
 * switch, the server level and the faction, then calls upgradeFaction with the player's UUID. Each
 * UpgradeResult becomes an action-bar message that is green only for SUCCESS. The faction screen
 * is then resent, so the client sees either the new level or the unchanged state.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class FactionUpgradeC2S {
    public FactionUpgradeC2S() {
    }

    public FactionUpgradeC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!Configs.COMMON.factionsEnabled.get()) return;

            Level playerLevel = player.level();
            if (!(playerLevel instanceof ServerLevel)) return;
            ServerLevel level = (ServerLevel) playerLevel;

            FactionData data = FactionData.getInstance(level);
            String factionName = data.getPlayerFaction(player.getUUID());
            // A player in no faction gets no message and no screen refresh.
            if (factionName == null) return;

            FactionData.UpgradeResult result = data.upgradeFaction(factionName, player.getUUID());
            Component message;
            // Red is the default, so every case except SUCCESS, including any result handled by
            // default, shows red.
            ChatFormatting color = ChatFormatting.RED;
            switch (result) {
                case SUCCESS -> {
                    // The level is read after upgradeFaction has returned, so the message shows
                    // the new value.
                    int newLevel = data.getFactionLevel(factionName);
                    message = Component.literal("Faction upgraded to level " + newLevel + "!");
                    color = ChatFormatting.GREEN;
                }
                case NOT_LEADER -> message = Component.literal("Only the faction leader can buy upgrades.");
                case MAX_LEVEL -> message = Component.literal("Your faction is already at the max level.");
                case NOT_ENOUGH_COINS -> message = Component.literal("Not enough coins in the treasury to upgrade.");
                default -> message = Component.literal("Upgrade failed.");
            }

            player.displayClientMessage(message.copy().withStyle(color), true);
            OpenFactionMenuC2S.sendFactionScreen(player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}

/*
 * Moves coins from a player's balance into their faction's treasury. The queued work rejects a
 * missing sender or a non-positive amount, checks the factions switch and the server level, and
 * looks up the player's faction. It then removes the money through the player's MoneyHolder and
 * adds it to the faction's coins only if that removal succeeds. Whenever a faction was found, the
 * faction screen is resent through OpenFactionMenuC2S.sendFactionScreen.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.caps.MoneyHolder;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class FactionSubmitCoinsC2S {
    private final long amount;

    public FactionSubmitCoinsC2S(long amount) {
        this.amount = amount;
    }

    public FactionSubmitCoinsC2S(FriendlyByteBuf buf) {
        // VarLong matches writeVarLong in toBytes; the value comes from the client, and the
        // handler checks its sign before using it.
        this.amount = buf.readVarLong();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeVarLong(amount);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Zero or negative amounts stop here without a message; for example, 0 or -5 never
            // reaches removeMoney.
            if (player == null || amount <= 0L) return;
            if (!Configs.COMMON.factionsEnabled.get()) return;

            Level playerLevel = player.level();
            if (!(playerLevel instanceof ServerLevel)) return;
            ServerLevel serverLevel = (ServerLevel) playerLevel;

            FactionData factionData = FactionData.getInstance(serverLevel);
            String factionName = factionData.getPlayerFaction(player.getUUID());
            // A player in no faction gets a red message and no screen refresh, because the return
            // comes before sendFactionScreen.
            if (factionName == null) {
                player.sendSystemMessage(Component.literal("You are not in a faction.").withStyle(ChatFormatting.RED));
                return;
            }

            MoneyHolder holder = MoneyHolderAttacher.getHolderUnwrap(player);
            // The balance is taken before the treasury is credited, so addFactionCoins runs only
            // when removeMoney returns true.
            if (!holder.removeMoney(amount)) {
                player.sendSystemMessage(Component.literal("You don't have " + amount + " coins in your balance.").withStyle(ChatFormatting.RED));
            } else {
                factionData.addFactionCoins(factionName, amount);
                player.sendSystemMessage(Component.literal("Submitted " + amount + " coins to " + factionName + ".").withStyle(ChatFormatting.GREEN));
            }
            OpenFactionMenuC2S.sendFactionScreen(player);
        });
        context.setPacketHandled(true);
        return true;
    }
}

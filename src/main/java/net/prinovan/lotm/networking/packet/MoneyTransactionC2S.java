/*
 * Carries a client's request to move an amount of money in or out, with the flag choosing the
 * direction. The server applies it to the sending player through the money-transaction helper. The
 * amount is written as a variable-length long, so small sums take few bytes.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MoneyTransactions;

public class MoneyTransactionC2S {
    private final boolean deposit;
    private final long amount;

    public MoneyTransactionC2S(boolean deposit, long amount) {
        this.deposit = deposit;
        this.amount = amount;
    }

    public MoneyTransactionC2S(FriendlyByteBuf buf) {
        this.deposit = buf.readBoolean();
        this.amount = buf.readVarLong();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(this.deposit);
        buf.writeVarLong(this.amount);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Zero or negative amounts are dropped here, so the helper only ever receives positive
            // sums.
            if (player == null || this.amount <= 0) return;

            if (this.deposit) {
                MoneyTransactions.deposit(player, this.amount);
            } else {
                MoneyTransactions.extract(player, this.amount);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}

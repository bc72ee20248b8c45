/*
 * Sets the drawback on a notary paper held by the sender, from a hand flag and a drawback id sent
 * by the client. Before writing, the server re-checks each condition: the chosen hand must hold a
 * notary paper whose terms are still editable, and the player must be on the Bard pathway at
 * sequence 4 or lower. The id is resolved through the contract's drawback lookup and stored on the
 * stack.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Contract.NotaryContract;

public class NotaryDrawbackC2S {

    /**
     * The hand is sent as a boolean, where false means the off hand.
     */
    private final boolean mainHand;
    private final int drawback;

    public NotaryDrawbackC2S(InteractionHand hand, int drawback) {
        this.mainHand = hand == InteractionHand.MAIN_HAND;
        this.drawback = drawback;
    }

    public NotaryDrawbackC2S(FriendlyByteBuf buf) {
        this.mainHand = buf.readBoolean();
        this.drawback = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.mainHand);
        buf.writeVarInt(this.drawback);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            InteractionHand hand = this.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);

            // Any failed check ends the work silently, without a message to the player.
            if (!(stack.getItem() instanceof NotaryPaper)) return;
            if (!NotaryContract.areTermsEditable(stack)) return;
            // Re-verify class on the server before applying.
            if (BeyonderUtil.getPathway(player) != BeyonderClassInit.BARD.get()
                    || BeyonderUtil.getSequence(player) > 4) return;

            NotaryContract.setDrawback(stack, NotaryContract.Drawback.byId(this.drawback));
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}

/*
 * Rewrites the terms of a notary paper held by the sender from a contract type id, a beneficiary
 * number and a list of text fields. On the server, the list is fitted to the field count the
 * chosen contract type declares: missing fields are padded with empty strings and each value is
 * trimmed to 64 characters. The contract helper then stores the result on the stack. Nothing
 * changes unless the chosen hand holds a notary paper whose terms are still editable.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.Contract.NotaryContract;

public class NotaryUpdateC2S {

    private final boolean mainHand;
    private final int type;
    private final int beneficiary;
    private final List<String> fields;

    public NotaryUpdateC2S(InteractionHand hand, int type, int beneficiary, List<String> fields) {
        this.mainHand = hand == InteractionHand.MAIN_HAND;
        this.type = type;
        this.beneficiary = beneficiary;
        this.fields = fields;
    }

    public NotaryUpdateC2S(FriendlyByteBuf buf) {
        this.mainHand = buf.readBoolean();
        this.type = buf.readVarInt();
        this.beneficiary = buf.readVarInt();
        int count = buf.readVarInt();
        // The initial capacity is bounded by the bytes left in the buffer, so a large count does
        // not reserve a huge list up front. The loop still reads count strings.
        this.fields = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) {
            this.fields.add(buf.readUtf());
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.mainHand);
        buf.writeVarInt(this.type);
        buf.writeVarInt(this.beneficiary);
        buf.writeVarInt(this.fields.size());
        for (String field : this.fields) {
            buf.writeUtf(field);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            InteractionHand hand = this.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);

            if (!(stack.getItem() instanceof NotaryPaper)) return;
            if (!NotaryContract.areTermsEditable(stack)) return;

            NotaryContract.ContractType contractType = NotaryContract.ContractType.byId(this.type);
            // For example, a type with 3 fields and 5 values sent keeps the first 3. With 2 sent,
            // the third becomes an empty string. A 70-character value is cut to its first 64.
            String[] fieldArray = new String[contractType.fieldCount()];
            for (int i = 0; i < fieldArray.length; i++) {
                String value = i < this.fields.size() ? this.fields.get(i) : "";
                // Server-side caps
                fieldArray[i] = value.length() > 64
                        ? value.substring(0, 64) : value;
            }
            NotaryContract.writeTerms(stack, contractType, this.beneficiary, fieldArray);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}

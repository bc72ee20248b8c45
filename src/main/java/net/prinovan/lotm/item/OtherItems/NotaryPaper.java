/*
 * Two-party contract item whose signing state lives in the stack's tag. Use either opens the
 * contract screen on the client or, with shift held, runs the server-side signing step. sign moves
 * the paper from unsigned to first-signed to sealed by writing signer names, UUIDs and the
 * NotarySealed flag. The tooltip, name color and glint read that state back through
 * NotaryContract, which also supplies the contract type, sentence and drawback.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.packet.ClientScreenHandlers;
import net.prinovan.lotm.util.Contract.NotaryContract;
import net.prinovan.lotm.util.DistExecutor;
import net.prinovan.lotm.util.ItemNbt;

/** A contract between two parties. Right-click opens the contract screen;
 *  shift + right-click signs. The first signature locks the terms, the
 *  second one seals the paper. */
public class NotaryPaper extends Item {

    public NotaryPaper(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift is checked on both sides, so the client never opens the screen for a sign action;
        // on the client a shift-use does nothing but still reports success.
        if (player.isShiftKeyDown()) {
            // Signing happens on the server only.
            if (!level.isClientSide) sign(stack, player);
        } else if (level.isClientSide) {
            // The nested lambda means ClientScreenHandlers is only touched when the inner runnable
            // actually runs on the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientScreenHandlers.openNotaryScreen(hand));
        }
        // sidedSuccess returns success on the client and consume on the server, for both the
        // signing path and the screen path.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static void sign(ItemStack stack, Player player) {
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        // Sealed is checked first, so once two parties have signed, every further attempt stops
        // here without touching the signer fields.
        if (tag.getBoolean("NotarySealed")) {
            message(player, "This contract has already been sealed by both parties.",
                    ChatFormatting.RED);
            return;
        }
        String name = player.getName().getString();
        // The UUID is what identifies a signer; the name is stored only for display, so a player
        // who has been renamed still counts as the same signer.
        String uuid = player.getUUID().toString();

        String signer1 = tag.getString("NotarySigner1");
        if (signer1.isEmpty()) {
            // First signature locks the terms from here on.
            tag.putString("NotarySigner1", name);
            tag.putString("NotarySigner1UUID", uuid);
            message(player, "You signed as the first party. The contract's terms are now locked.",
                    ChatFormatting.GREEN);
        } else if (tag.getString("NotarySigner1UUID").equals(uuid)) {
            message(player, "You have already signed this contract as the first party. "
                    + "The second party must sign now.", ChatFormatting.YELLOW);
        } else {
            String signer2 = tag.getString("NotarySigner2");
            if (signer2.isEmpty()) {
                tag.putString("NotarySigner2", name);
                tag.putString("NotarySigner2UUID", uuid);
                // sign writes the second signature and the seal together, in one step.
                tag.putBoolean("NotarySealed", true);
                message(player, "You signed as the second party. The contract is now sealed.",
                        ChatFormatting.GOLD);
            } else {
                message(player, "This contract is already signed by two parties.", ChatFormatting.RED);
            }
        }
    }

    private static void message(Player player, String text, ChatFormatting color) {
        // Passing true sends the text to the action bar above the hotbar instead of to chat.
        player.displayClientMessage(Component.literal(text).withStyle(color), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        NotaryContract.ContractType type = NotaryContract.getType(stack);
        tooltip.add(Component.literal("Type: " + type.displayName).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("\"" + NotaryContract.buildSentence(stack) + "\"")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        String signer1 = NotaryContract.getSigner1(stack);
        String signer2 = NotaryContract.getSigner2(stack);
        tooltip.add(Component.literal("First party: " + (signer1.isEmpty() ? "unsigned" : signer1))
                .withStyle(signer1.isEmpty() ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE));
        tooltip.add(Component.literal("Second party: " + (signer2.isEmpty() ? "unsigned" : signer2))
                .withStyle(signer2.isEmpty() ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE));
        // The drawback line appears only when a NotaryDrawback key is present; with no key, no
        // line is shown rather than a default.
        if (ItemNbt.getOrCreateTag(stack).contains("NotaryDrawback")) {
            tooltip.add(Component.literal("Drawback: " + NotaryContract.getDrawback(stack).displayName)
                    .withStyle(ChatFormatting.DARK_RED));
        }
        if (NotaryContract.isSealed(stack)) {
            tooltip.add(Component.literal("Sealed").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        } else {
            // Unsealed papers get this usage hint in place of the Sealed marker.
            tooltip.add(Component.literal("Right-click to view/edit, shift + right-click to sign.")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        super.appendHoverText(stack, level, tooltip, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy()
                .withStyle(NotaryContract.isSealed(stack) ? ChatFormatting.AQUA : ChatFormatting.YELLOW);
    }

    /** Glints once the terms can no longer be edited. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return !NotaryContract.areTermsEditable(stack);
    }
}

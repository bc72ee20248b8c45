/*
 * Hooks the vanilla private-message command so each player-sent message is first passed to
 * ProfaneUtterances.onChat, and then, on about one message in five, is leaked to other players in
 * the sender's level who have the LISTENING ability. For each such eavesdropper, a corruption
 * amount is looked up from the sender's and the receiver's actual sequences. That amount may be
 * added as corruption for the sender's pathway, and it also sets the colour in which the overheard
 * text is shown.
 */
package net.prinovan.lotm.mixin;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.commands.MsgCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneUtterances;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MsgCommand.class)
public class MsgCommandMixin {

    /**
     * Runs at HEAD, before vanilla delivers the message, and never cancels, so normal delivery to
     * the targets is unchanged.
     */
    @Inject(method = "sendMessage(Lnet/minecraft/commands/CommandSourceStack;Ljava/util/Collection;Lnet/minecraft/network/chat/PlayerChatMessage;)V", at = @At("HEAD"))
    private static void onSendMessage(CommandSourceStack source, Collection<ServerPlayer> targets, PlayerChatMessage message, CallbackInfo ci) {

        // getPlayer yields null for sources that are not players, such as the console or command
        // blocks, so those skip both steps below.
        ServerPlayer sender = source.getPlayer();
        if (sender != null) {
            ProfaneUtterances.onChat(sender, message.decoratedContent().getString());
        }

        // About a 20% chance per message. It also returns when there is no player sender, which
        // makes the later uses of sender non-null.
        if (!(Math.random() < .2 && sender != null)) {
            return;
        }

        String rawMessage = message.decoratedContent().getString();

        // Only a server-side level can list its players. Eavesdroppers are therefore limited to
        // the sender's own level.
        if (!(sender.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        int senderSequence = BeyonderUtil.getActualSequence(sender);
        int senderSeqVal = BeyonderUtil.getSequence(sender);

        for (ServerPlayer serverPlayer : serverLevel.players()) {
            // Players whose persistent "ignoreListening" flag is set opt out of eavesdropping.
            boolean listening = serverPlayer.getPersistentData().getBoolean("ignoreListening");
            // Skips the message's own recipients, who already receive it normally, and anyone who
            // cannot use LISTENING.
            if (targets.contains(serverPlayer) || !BeyonderUtil.canUseAbility(serverPlayer, ItemInit.LISTENING.get()) || listening) {
                continue;
            }
            int receiverSequence = BeyonderUtil.getActualSequence(serverPlayer);
            int receiverSeqVal = BeyonderUtil.getSequence(serverPlayer);
            // Corruption applies only when the two are not close sequences, and the receiver's
            // sequence value is greater than the sender's but at most 4. The getSequence values
            // gate this, while the actual sequences feed the table.
            boolean shouldCorrupt = !BeyonderUtil.isCloseSequence(serverPlayer, sender) &&
                    receiverSeqVal > senderSeqVal && receiverSeqVal <= 4;
            // The amount is computed even when no corruption is added, because it still chooses
            // the text colour.
            int corruptionAmount = lordOfTheMysteries$corruptionAmount(senderSequence, receiverSequence);
            if (shouldCorrupt) {
                BeyonderUtil.addCorruption(serverPlayer, BeyonderUtil.getPathway(sender), corruptionAmount);
            }
            // Sent as a plain system message, which also reaches eavesdroppers who were not
            // corrupted.
            serverPlayer.sendSystemMessage(Component.literal(rawMessage)
                .withStyle(lordOfTheMysteries$chatFormatting(corruptionAmount)));
        }

    }

    @Unique
    private static int lordOfTheMysteries$corruptionAmount(int senderSeq, int receiverSeq) {
        int amount = 0;
        // Receivers at sequence 2 or below are never affected, whoever the sender is.
        if (receiverSeq <= 2) {
            return 0;
        }
        if (senderSeq == 4) {
            amount = receiverSeq == 5 ? 5
            : receiverSeq == 6 ? 9
            : receiverSeq >= 7 ? 15
            : amount;
        } else if (senderSeq == 3) {
            amount = receiverSeq == 4 ? 6
            : receiverSeq == 5 ? 11
            : receiverSeq == 6 ? 17
            : receiverSeq >= 7 ? 25
            : amount;
        } else if (senderSeq == 2) {
            // For senders 0 to 2, the final default covers receivers of 7 and up, because
            // receivers at 2 or below have already returned. For example, sender 2 with receiver 8
            // gives 50.
            amount = receiverSeq == 3 ? 7
            : receiverSeq == 4 ? 13
            : receiverSeq == 5 ? 25
            : receiverSeq == 6 ? 35
            : 50;
        } else if (senderSeq == 1) {
            amount = receiverSeq == 3 ? 10
            : receiverSeq == 4 ? 16
            : receiverSeq == 5 ? 35
            : receiverSeq == 6 ? 45
            : 65;
        } else if (senderSeq == 0) {
            amount = receiverSeq == 3 ? 25
            : receiverSeq == 4 ? 35
            : receiverSeq == 5 ? 50
            : receiverSeq == 6 ? 65
            : 80;
        }
        return amount;
    }

    @Unique
    private static ChatFormatting lordOfTheMysteries$chatFormatting(int corruptionAmount) {
        // Thresholds are checked from highest down, with WHITE for anything under 7. For example,
        // 11 gives YELLOW, 25 gives GOLD, 35 gives RED and 50 gives DARK_RED.
        ChatFormatting chatFormatting = ChatFormatting.WHITE;
        if (corruptionAmount >= 50) {
            chatFormatting = ChatFormatting.DARK_RED;
        } else if (corruptionAmount >= 35) {
            chatFormatting = ChatFormatting.RED;
        } else if (corruptionAmount >= 20) {
            chatFormatting = ChatFormatting.GOLD;
        } else if (corruptionAmount >= 7) {
            chatFormatting = ChatFormatting.YELLOW;
        }
        return chatFormatting;
    }
}

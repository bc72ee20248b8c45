/*
 * Opens the curse brewing screen on a player's client, if the player can still carry more woven
 * curses. useAbility checks the ability requirements and returns on the client. It then takes the
 * player's sequence, compares carriedCurses with CurseWeaver's carry limit for that sequence, and
 * sends an OpenCurseBrewingScreenS2C packet. The packet holds the sequence's budget, the sequence,
 * current spirituality, the ids of effects available at that sequence, and the player's saved
 * presets. The tooltip reads the sequence from client-side data and adds lines for sequences 1 and
 * 0.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.OpenCurseBrewingScreenS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CursePresets;
import net.prinovan.lotm.util.Curses.CurseWeaver;

import org.jetbrains.annotations.NotNull;

public class SilentCurseBrewing extends SimpleAbilityItem {

    public SilentCurseBrewing(Properties properties) {
        super(properties, BeyonderClassInit.PRISONER, 3, 0, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        // The screen is opened by a packet to one player, so only a ServerPlayer can use this; any
        // other entity fails.
        if (!(entity instanceof ServerPlayer player)) {
            return InteractionResult.FAIL;
        }

        int sequence = BeyonderUtil.getSequence(player);
        int carryLimit = CurseWeaver.carryLimitFor(sequence);
        // The check uses >=, so reaching the limit exactly already blocks a new brew; the limit is
        // quoted in the message.
        if (carriedCurses(player) >= carryLimit) {
            player.displayClientMessage(Component.literal("You have all the curses you can carry - "
                    + carryLimit + " at this sequence. Give one away or let it come apart.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Effects are sent by their string id, the form the packet takes.
        List<String> available = new ArrayList<>();
        for (CurseEffect effect : CurseEffect.availableAt(sequence)) {
            available.add(effect.id());
        }
        // The method only opens the screen and returns SUCCESS once the packet is sent.
        LOTMNetworkHandler.sendToPlayer(new OpenCurseBrewingScreenS2C(
                CurseWeaver.budgetFor(sequence),
                sequence,
                BeyonderUtil.getSpirituality(player),
                available,
                CursePresets.get(player)), player);
        return InteractionResult.SUCCESS;
    }

    /** Counts the woven curse items held in the main inventory and the offhand. */
    public static int carriedCurses(Player player) {
        int carried = 0;
        // Stack counts are summed, so one stack of 3 counts as 3 curses. Armor slots are not
        // looked at.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ItemInit.WOVEN_CURSE.get())) {
                carried += stack.getCount();
            }
        }
        // The offhand is counted on its own, separate from the main item list above.
        if (player.getOffhandItem().is(ItemInit.WOVEN_CURSE.get())) {
            carried += player.getOffhandItem().getCount();
        }
        return carried;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext pLevel, @NotNull List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        // The sequence comes from client-side data because the tooltip is built on the client.
        // Lines for sequence 1 and 0 show only when it is at or below those values.
        int sequence = ClientSequenceData.getCurrentSequence();
        pTooltipComponents.add(Component.literal("Use to open a bench where you build a curse out of parts, spending a potency budget that widens each sequence you advance."));
        pTooltipComponents.add(Component.literal("You can carry one finished brew at Sequence 3, and twice as many at every sequence after - two, four, then eight.").withStyle(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.literal("Some curses react with each other into something worse. The finished brew holds together for a minute, and right clicking someone with it sends it to hunt them down.").withStyle(ChatFormatting.GRAY));
        if (sequence <= 1) {
            pTooltipComponents.add(Component.literal("At Sequence 1 a brew flies far faster and follows its victim into any other world.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (sequence <= 0) {
            pTooltipComponents.add(Component.literal("At Sequence 0 curses land instantly, are 50% stronger, and only another Sequence 0 can curse you.").withStyle(ChatFormatting.DARK_PURPLE));
        }
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150, then 90 for every point of potency woven").withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        pTooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        // Priority is 40 when there is a target and 0 otherwise.
        return target != null ? 40 : 0;
    }
}

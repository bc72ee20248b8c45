/*
 * Sends the reader a report on a target's mind: who it is after, its health and, when it has a
 * pathway, its Beyonder details. Both use paths run the check on both sides, then call read on the
 * server, either with the entity in view or with the entity clicked. read charges cooldown and
 * spirituality before the mental-strength test, so a closed mind still costs the reader. usedHand
 * is a static test of whether a player holds this item.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a mind: who it is after, how it fares, and, for a Beyonder, its pathway, sequence and
 * spirituality. A mind stronger than the reader's stays closed.
 */
public class MindReading extends SimpleAbilityItem {

    public MindReading(Properties properties) {
        // 20 and 60 agree with the tooltip's cost of 20 and 3-second cooldown (60 ticks).
        super(properties, BeyonderClassInit.SPECTATOR, 8, 20, 60, 10, 4.5);
    }

    /** Whether the player is holding Mind Reading in either hand. */
    public static boolean usedHand(Player player) {
        // Both hands are scanned, so this is true while the item is in either hand, not only the
        // hand being used.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(ItemInit.MIND_READING.get())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        // No entity in view fails before read, so nothing is charged.
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no mind to read.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        return read(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return read(user, target);
    }

    private InteractionResult read(LivingEntity reader, LivingEntity target) {
        // Charged before any test, so a closed mind and a non-player reader both still pay.
        addCooldown(reader);
        useSpirituality(reader);
        // Non-player readers stop here with SUCCESS; there is no one to send the report to.
        if (!(reader instanceof Player player)) return InteractionResult.SUCCESS;
        // The mind closes only when the target's strength is more than double the reader's. With a
        // reader strength of 10, a target at 21 is closed and a target at 20 is readable.
        if (BeyonderUtil.getMentalStrength(target) > BeyonderUtil.getMentalStrength(reader) * 2) {
            player.sendSystemMessage(Component.literal(target.getName().getString() + "'s mind is closed to you.").withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }
        player.sendSystemMessage(Component.literal("You read " + target.getName().getString() + "'s mind:").withStyle(ChatFormatting.AQUA));
        // A Mob reports its current attack target; any other living entity, such as a player,
        // reports the last mob it hurt. Either may be null.
        LivingEntity hunted = target instanceof Mob mob ? mob.getTarget() : target.getLastHurtMob();
        player.sendSystemMessage(Component.literal(hunted == null ? "- They are thinking of no one in particular." : "- They are set on " + hunted.getName().getString() + ".").withStyle(ChatFormatting.GRAY));
        // The int casts truncate, so 7.9 health out of 20.0 shows as 7/20.
        player.sendSystemMessage(Component.literal("- Health: " + (int) target.getHealth() + "/" + (int) target.getMaxHealth()).withStyle(ChatFormatting.GRAY));
        BeyonderClass pathway = BeyonderUtil.getPathway(target);
        // Only entities with a pathway get the sequence and spirituality line.
        if (pathway != null) {
            player.sendSystemMessage(Component.literal("- A " + BeyonderUtil.getPathwayName(pathway) + " of Sequence " + BeyonderUtil.getSequence(target)
                    + ", spirituality " + BeyonderUtil.getSpirituality(target) + "/" + BeyonderUtil.getMaxSpirituality(target)).withStyle(ChatFormatting.GRAY));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, read its mind: who it is after, how it fares and, for a Beyonder, its pathway and sequence."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("20").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("3").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}

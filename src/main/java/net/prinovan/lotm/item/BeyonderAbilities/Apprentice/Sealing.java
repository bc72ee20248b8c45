/*
 * Locks a living target's abilities for a number of ticks that depends on how the two compare by
 * sequence. useAbility takes the target from lookTarget within 10 blocks, and useAbilityOnEntity
 * takes it directly. Both pass through checkAll and, on the server, reach seal, which calls
 * sealAbilities and then charges cooldown and spirituality. sealAbilities works out the length
 * from BeyonderUtil.sequenceGap and writes it through CorruptionAndLuckHandler.setCantUseAbility.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Seals a target's abilities for a time: longer the weaker the target is than the sealer.
 */
public class Sealing extends SimpleAbilityItem {

    public Sealing(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 4, 400, 900);
    }

    @Override
    public double getEntityReach() {
        // Used only by lookTarget in useAbility; getPriority does not check distance.
        return 10;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The target is looked up only on the server, after checkAll. With no target the user is
        // told and nothing is spent.
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to seal.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        return seal(entity, target);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return seal(user, target);
    }

    private InteractionResult seal(LivingEntity user, LivingEntity target) {
        // The seal is applied first, then cooldown and spirituality. Nothing here returns FAIL
        // once a target is in hand.
        sealAbilities(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /**
     * Locks the target's abilities: 10 seconds, plus 2 for every sequence the target stands below
     * the owner (less for every one above), never under 2 seconds.
     */
    public static void sealAbilities(LivingEntity owner, LivingEntity target) {
        // Does nothing on the client, so a call from there neither seals nor sends a message.
        if (target.level().isClientSide()) return;
        int gap = BeyonderUtil.sequenceGap(target, owner);
        // The length is 200 ticks plus 40 per step of gap, floored at 40. Gap 0 gives 200, gap 3
        // gives 320, gap -4 gives 40, and gap -5 would give 0 but is raised to 40.
        int ticks = Math.max(40, 200 + 40 * gap);
        var tag = target.getPersistentData();
        // Taking the larger of the new length and the time already left means a shorter seal never
        // cuts a longer one short.
        CorruptionAndLuckHandler.setCantUseAbility(target, tag, Math.max(ticks, CorruptionAndLuckHandler.getCantUseAbility(tag)));
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("Your abilities have been sealed.").withStyle(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, seal its abilities for 10 seconds, longer the weaker it is than you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Weighted 50 for any target that isBeyonder accepts, whatever its distance, and 0 for
        // others.
        return target != null && BeyonderUtil.isBeyonder(target) ? 50 : 0;
    }
}

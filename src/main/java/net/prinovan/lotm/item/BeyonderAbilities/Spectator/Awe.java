/*
 * Runs the Awe ability. useAbility gates the cast with checkAll on both sides and lets the client
 * report success without acting. On the server it calls awe, then addCooldown, then
 * useSpirituality. awe gathers the caster's non-allies within RADIUS, skips any that BeyonderUtil
 * reports as mentally immune, and gives the rest an awe duration in ticks derived from their
 * sequence gap to the caster. getPriority scores the ability by whether a target is inside that
 * same radius.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the minds around the Spectator with awe: every non-ally nearby kneels, unable to move or
 * attack, for longer the weaker its mind is than the Spectator's.
 */
public class Awe extends SimpleAbilityItem {

    /**
     * Shared by awe and getPriority, so the priority check and the real area of effect change
     * together.
     */
    private static final double RADIUS = 12.0;

    public Awe(Properties properties) {
        super(properties, BeyonderClassInit.SPECTATOR, 7, 75, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll runs before the client/server split, so a failed check returns FAIL on both
        // sides and never reaches awe, the cooldown or the spirituality cost.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        awe(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Three seconds of awe, one more for every sequence the target stands below the caster. */
    public static void awe(LivingEntity caster) {
        // awe is public and static, so it can be called from outside useAbility; this guard keeps
        // it server-only on its own.
        if (caster.level().isClientSide()) return;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            if (BeyonderUtil.isMentallyImmune(target)) continue;
            // The duration is a base of 60 ticks plus 20 per step of sequenceGap, with a floor of
            // 20. A gap of 2 gives 60 + 40 = 100 ticks, five seconds. A gap of -3 gives 0, which
            // Math.max raises to 20 ticks, one second.
            int ticks = Math.max(20, 60 + 20 * BeyonderUtil.sequenceGap(target, caster));
            BeyonderUtil.applyAwe(target, ticks);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, fill everyone around you with awe, making them kneel, unable to move or attack, for a few seconds."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("75").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // The score is 40 when a target exists within RADIUS of the user, and 0 otherwise,
        // including for a null target.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 40 : 0;
    }
}

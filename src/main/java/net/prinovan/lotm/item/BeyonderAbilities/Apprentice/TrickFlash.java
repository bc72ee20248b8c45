/*
 * Blinds and briefly stuns each non-ally within a fixed radius that BeyonderUtil.isLookingAt
 * reports as looking toward the user. The radius is the constant RADIUS, not a strength from
 * getDamage, and the same constant bounds getPriority. useAbility runs flash on the server and
 * then charges the cooldown and spirituality. On the client it returns success with no effect.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of light: a blinding flash from the user. Every non-ally within 10 blocks whose eyes
 * face the user is dazzled: blinded for three seconds and held still for one.
 */
public class TrickFlash extends SimpleAbilityItem {

    /**
     * Fixed reach in blocks, shared by flash and getPriority.
     */
    private static final double RADIUS = 10.0;

    public TrickFlash(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 8, 40, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        flash(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Dazzles every non-ally nearby that looks toward the caster. */
    public static void flash(LivingEntity caster) {
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            // Targets that isLookingAt rejects, given the 90 passed here, are skipped entirely.
            // Such a target gets neither blindness nor stun.
            if (!BeyonderUtil.isLookingAt(target, caster, 90)) continue;
            // 60 ticks is three seconds of blindness at amplifier 0, the lowest level.
            BeyonderUtil.applyMobEffect(target, MobEffects.BLINDNESS, 60, 0, false, true);
            // 20 ticks, one second.
            BeyonderUtil.applyStun(target, 20);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, a blinding flash dazzles everyone nearby who is looking your way."));
        // These literal numbers repeat the constructor's 40 and 300 (15 seconds at 20 ticks per
        // second) by hand.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("40").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() keeps the aqua style off the component returned by the superclass.
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // This AI check tests distance only. Whether the target faces the user is decided later,
        // inside flash.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 30 : 0;
    }
}

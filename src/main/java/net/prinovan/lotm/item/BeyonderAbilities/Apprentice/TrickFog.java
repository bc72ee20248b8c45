/*
 * Blinds each non-ally around the user, with the radius taken from BeyonderUtil.getDamage for this
 * item. useAbility applies it on the server and then charges the cooldown and spirituality. The
 * client side returns success with no effect. getPriority offers it to an AI user when a target is
 * within a fixed 10 blocks.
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
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of mist: a thick fog rolls out from the user, blinding every non-ally within the
 * ability's strength (10 blocks at its own sequence) for ten seconds.
 */
public class TrickFog extends SimpleAbilityItem {

    public TrickFog(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 8, 40, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        fog(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Blinds every non-ally within the fog's reach. */
    public static void fog(LivingEntity caster) {
        // The strength serves only as the radius here; no one is hurt, and facing plays no part.
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, BeyonderUtil.getDamage(caster, ItemInit.TRICKFOG.get()))) {
            // 200 ticks is ten seconds of blindness at amplifier 0.
            BeyonderUtil.applyMobEffect(target, MobEffects.BLINDNESS, 200, 0, false, true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, a thick fog rolls out around you and blinds everyone in it."));
        // These literal numbers repeat the constructor's 40 and 300 (15 seconds at 20 ticks per
        // second) and must be changed together with it.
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
        // This is a fixed 10, independent of the strength that sets the fog's real radius. The two
        // differ whenever the strength is not 10.
        return target != null && target.distanceTo(livingEntity) <= 10 ? 30 : 0;
    }
}

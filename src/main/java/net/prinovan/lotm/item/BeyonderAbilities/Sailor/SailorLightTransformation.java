/*
 * Turns the caster into a two-second dash. useAbility starts a 40-tick countdown and registers the
 * light layer. On each tick, lightTick switches off gravity, sets the caster's velocity along the
 * gaze and marks the non-allies nearby. A marked target gets a count of 20, a damage figure and
 * the caster's UUID in its own persistent data, and joins the hurt layer. When the countdown reads
 * zero, gravity is switched back on and the layer is removed.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightTransformationHurtLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightTransformationLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor turns into lightning and streaks where they look for two seconds, untouched by
 * gravity. Whatever the bolt passes through is marked and shocked again and again
 * (LightTransformationHurtLayer).
 */
public class SailorLightTransformation extends SimpleAbilityItem {

    private static final String TIMER = "sailorLightTransformation";
    private static final int DURATION = 40;
    private static final double SPEED = 2.0;

    public SailorLightTransformation(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 2, 1500, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new LightTransformationLayer());
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void lightTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            // Gravity is restored only here, so it comes back on the tick after the countdown
            // ends.
            entity.setNoGravity(false);
            EventManager.removeFromRegularLoop(entity, new LightTransformationLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // The flag is set on every tick rather than once, so it holds for the whole dash.
        entity.setNoGravity(true);
        entity.fallDistance = 0;
        // The velocity is replaced, not added to, on every tick, so the dash turns with the gaze.
        // It starts from the unit look vector times 2.0, handed to setScaledDeltaMovement.
        BeyonderUtil.setScaledDeltaMovement(entity, entity.getLookAngle().scale(SPEED));
        // An eighth of the ability's damage, cut to a whole number and never below 1: a damage of
        // 20 gives 2 and a damage of 4 gives 1.
        int damage = (int) Math.max(1, BeyonderUtil.getDamage(entity, ItemInit.LIGHT_TRANSFORMATION.get()) / 8);
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, 2.5)) {
            CompoundTag hit = target.getPersistentData();
            // A target that is already marked is skipped, so its count is not reset while the mark
            // lasts and it is not added to the hurt loop twice.
            if (hit.getInt("sailorLightTransformationHurt") > 0) continue;
            // All three values are written before the target joins the loop on the next line.
            hit.putInt("sailorLightTransformationHurt", 20);
            hit.putInt("sailorLightDamage", damage);
            hit.putUUID("sailorLightTransformationHurtOwner", entity.getUUID());
            EventManager.addToRegularLoop(target, new LightTransformationHurtLayer());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, become lightning and streak where you look for 2 seconds, shocking everything you pass through again and again."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // 40 when isLookingAt passes for the target with argument 10, and 0 otherwise.
        return target != null && BeyonderUtil.isLookingAt(livingEntity, target, 10) ? 40 : 0;
    }
}

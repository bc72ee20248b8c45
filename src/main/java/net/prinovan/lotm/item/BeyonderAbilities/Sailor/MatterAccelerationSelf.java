/*
 * Toggles a ten-second self-buff. The first use starts a 200-tick countdown under TIMER and
 * registers the self-acceleration layer, and a use while the count is above zero sets it to 0
 * instead. matterAccelerationSelfTick reapplies short effects each tick while the count lasts, and
 * once it reads zero it removes the key and the layer. Stopping only zeroes the count, so cleanup
 * always happens in the tick that follows. cooldownItem, useAbility and getPriority all read the
 * same key to tell whether the buff is running.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterAccelerationSelfLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor accelerates their own body for ten seconds: far faster on foot, quicker to strike
 * and lighter on their feet. Using it again ends it.
 */
public class MatterAccelerationSelf extends SimpleAbilityItem {

    private static final String TIMER = "tyrantSelfAcceleration";
    private static final int DURATION = 200;

    public MatterAccelerationSelf(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 3, 600, 600);
    }

    /** Stopping the acceleration is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getInt(TIMER) > 0 ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll is skipped while the buff runs, so the stop still works when those checks would
        // fail.
        if (entity.getPersistentData().getInt(TIMER) <= 0 && !checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        // The stop path returns before addCooldown and useSpirituality, so ending early costs
        // nothing and starts no cooldown.
        if (tag.getInt(TIMER) > 0) {
            // The value is zeroed rather than removed, so the next tick sees zero, drops the key
            // and unregisters the layer.
            tag.putInt(TIMER, 0);
            return InteractionResult.SUCCESS;
        }
        tag.putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new MatterAccelerationSelfLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Your body quickens.").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void matterAccelerationSelfTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(entity, new MatterAccelerationSelfLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Each effect lasts 5 ticks and is renewed every tick, so it lapses within a quarter
        // second of the end. Amplifier 5 is Speed VI, 3 is Haste IV and 2 is Jump Boost III.
        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SPEED, 5, 5, false, false);
        BeyonderUtil.applyMobEffect(entity, MobEffects.DIG_SPEED, 5, 3, false, false);
        BeyonderUtil.applyMobEffect(entity, MobEffects.JUMP, 5, 2, false, false);
        // Fall distance is cleared on every tick of the buff, so little of it can build up from
        // the boosted leaps while the buff runs.
        entity.fallDistance = 0;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, accelerate your own body for 10 seconds, moving, striking and leaping far faster. Use again to stop."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("600").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // 30 against a target while the buff is off, and 0 while it runs or when there is no
        // target.
        return target != null && livingEntity.getPersistentData().getInt(TIMER) <= 0 ? 30 : 0;
    }
}

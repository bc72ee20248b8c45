/*
 * Loads a count of twelve rapiers into the user's persistent data and registers a tick layer whose
 * handler, rapierTick, spends them. Every fifth tick the handler picks the nearest non-ally in
 * range, lowers the count, shows crit particles at the target and hurts it. A count of zero or
 * less removes the key and unregisters the layer.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SilverRapierTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Warrior summons silver rapiers of mercury ("silverRapierSummoning" counts those still to
 * strike): every quarter second one lunges at the nearest enemy within range.
 */
public class SilverRapier extends SimpleAbilityItem {

    private static final String REMAINING = "silverRapierSummoning";
    private static final int RAPIERS = 12;
    /**
     * Shared by the target search and getPriority, so the ability is rated only when a target is
     * close enough to be struck.
     */
    private static final double RANGE = 20.0;

    public SilverRapier(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 3, 800, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Using the ability while rapiers remain resets the count to twelve rather than adding to
        // it.
        entity.getPersistentData().putInt(REMAINING, RAPIERS);
        EventManager.addToRegularLoop(entity, new SilverRapierTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Silver rapiers gather around you.").withStyle(ChatFormatting.GRAY), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void rapierTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // The pattern match skips the client and also gives the ServerLevel that sendParticles
        // needs.
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag tag = entity.getPersistentData();
        int remaining = tag.getInt(REMAINING);
        if (remaining <= 0) {
            tag.remove(REMAINING);
            EventManager.removeFromRegularLoop(entity, new SilverRapierTickLayer());
            return;
        }
        // With a target every time, the twelve strikes take 60 ticks, or three seconds; the first
        // may come up to four ticks after use, because tickCount is not aligned to the cast.
        if (entity.tickCount % 5 != 0) return;
        LivingEntity target = null;
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(entity, RANGE)) {
            // The strict comparison keeps the first candidate found when two are equally close.
            if (target == null || candidate.distanceTo(entity) < target.distanceTo(entity)) {
                target = candidate;
            }
        }
        // Without a target no rapier is spent, so the rest wait, with the layer still registered,
        // until an enemy comes into range.
        if (target == null) return;
        // The count is lowered before the hit, so it drops even if hurt deals no damage.
        tag.putInt(REMAINING, remaining - 1);
        // Eight crit particles at the target's mid-height, spread 0.2, 0.3 and 0.2 on the three
        // axes, at speed 0.1.
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 8, 0.2, 0.3, 0.2, 0.1);
        // Each strike deals a third of the ability's damage value.
        target.hurt(BeyonderUtil.genericSource(entity, target), BeyonderUtil.getDamage(entity, ItemInit.SILVER_RAPIER.get()) / 3);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, summon twelve silver rapiers that lunge, one after another, at the nearest enemy within 20 blocks."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("800").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 50 only for a target within RANGE, otherwise 0.
        return target != null && target.distanceTo(livingEntity) <= RANGE ? 50 : 0;
    }
}

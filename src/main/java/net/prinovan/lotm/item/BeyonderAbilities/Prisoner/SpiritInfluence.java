/*
 * An ability item that starts a timed inhaling breath and runs its effects through per-tick
 * handlers. Using it on the server stores a countdown and the caster's damage value in the
 * caster's persistent data, then registers the caster in the event manager's regular loop.
 * spiritInfluenceTick takes a living tick event, counts that timer down and slows the caster.
 * Every fifth tick it sweeps non-allies within a sequence-scaled radius and view check, exposing,
 * pulling and freezing them; every twentieth tick it also tears them out of spirit forms and deals
 * mental damage. Exposure keeps its own timer and loop entry on each target, and exposedTick
 * clears it.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.concealed_data.ConcealedUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.GhastlyTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.PsychologicalInvisibility;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Possession.BlockPossessionUtil;

import org.jetbrains.annotations.NotNull;

public class SpiritInfluence extends SimpleAbilityItem {

    public SpiritInfluence(Properties properties) {
        // The tooltip below reads the 500 as the spirituality cost and the 1200 as a 60-second
        // cooldown, which is 1200 ticks at 20 ticks per second.
        super(properties, BeyonderClassInit.PRISONER, 2, 500, 1200);
    }

    @Override
    public InteractionResult useAbility(Level pLevel, LivingEntity livingEntity, InteractionHand pUsedHand) {
        // The check runs before the side test, so a caster who fails it gets FAIL on both client
        // and server.
        if (!checkAll(livingEntity)) {
            return InteractionResult.FAIL;
        }
        // The client only returns PASS; the timer, spirituality cost and cooldown are applied on
        // the server.
        if (pLevel.isClientSide()) {
            return InteractionResult.PASS;
        }
        spiritInfluence(livingEntity);
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /**
     * Grows 12 blocks for each sequence number below 2: sequence 2 gives 36, sequence 1 gives 48
     * and sequence 0 gives 60.
     */
    private static float radius(LivingEntity caster) {
        return 36f + (2 - BeyonderUtil.getSequence(caster)) * 12f;
    }

    public static void spiritInfluence(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag data = caster.getPersistentData();
        // 200 ticks at sequence 2, which is the 10 seconds in the tooltip, and 260 ticks at
        // sequence 1. Using the ability again while a breath runs resets this countdown.
        data.putInt("spiritInfluenceTimer", 200 + (2 - BeyonderUtil.getSequence(caster)) * 60);
        // the worth of the breath the moment it began
        data.putFloat("spiritInfluencePower", BeyonderUtil.getDamage(caster, ItemInit.SPIRIT_INFLUENCE.get()));
        EventManager.addToRegularLoop(caster, EFunctions.SPIRIT_INFLUENCE.get());
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You open your mouth, and the cold comes in with them.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, caster.getX(), caster.getEyeY(), caster.getZ(), 120, 0.6, 0.8, 0.6, 0.05);
        serverLevel.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.4f, 0.5f);
    }

    public static void spiritInfluenceTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (!(caster.level() instanceof ServerLevel serverLevel)) return;
        CompoundTag data = caster.getPersistentData();
        int timer = data.getInt("spiritInfluenceTimer");
        // Cleanup for both the natural end and an interruption: the keys are removed and the
        // caster leaves the loop, so a later use starts fresh.
        if (timer <= 0) {
            data.remove("spiritInfluenceTimer");
            data.remove("spiritInfluencePower");
            EventManager.removeFromRegularLoop(caster, EFunctions.SPIRIT_INFLUENCE.get());
            return;
        }
        data.putInt("spiritInfluenceTimer", timer - 1);
        // Setting the timer to zero does not clean up right away; the branch above does that on
        // the next tick.
        if (!BeyonderUtil.canUseAbility(caster, ItemInit.SPIRIT_INFLUENCE.get()) || BeyonderUtil.isStunned(caster)) {
            data.putInt("spiritInfluenceTimer", 0);
            return;
        }
        // Slowness lasting 20 ticks, refreshed every 5 ticks, so it never runs out while the
        // breath lasts.
        if (caster.tickCount % 5 == 0) {
            BeyonderUtil.applyMobEffect(caster, MobEffects.MOVEMENT_SLOWDOWN, 20, 3, false, false);
            caster.setSprinting(false);
        }
        // Effects on targets run only on every fifth tick. Every multiple of 20 is also a multiple
        // of 5, so the ticketed ticks below are always action ticks.
        if (caster.tickCount % 5 != 0) return;

        int sequence = BeyonderUtil.getSequence(caster);
        float power = data.getFloat("spiritInfluencePower");
        float radius = radius(caster);
        // Passed to isLookingAt as given: 75 at sequence 2, 85 at sequence 1.
        float coneCos = 75 + (2 - sequence) * 10;
        boolean ticketed = caster.tickCount % 20 == 0;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            if (target == caster || !target.isAlive() || BeyonderUtil.isCreative(target)) continue;
            if (!BeyonderUtil.isLookingAt(caster, target, coneCos)) continue;
            // Zero or more when the target's sequence number is equal to or higher than the
            // caster's; such targets get the full effect and have their forms torn out.
            int difference = BeyonderUtil.getActualSequence(target) - sequence;
            boolean corporeal = BeyonderUtil.isUndeadOrSpirit(target) || WraithTransformation.isWraithForm(target);

            expose(target, difference);
            inhale(caster, target, difference, corporeal, sequence, serverLevel);
            chill(caster, target, power, ticketed);
            if (!ticketed) continue;
            if (difference >= 0) {
                tearOut(target);
            }
            if (BeyonderUtil.isMentallyImmune(target)) continue;
            // Falloff is 1 at the caster and 0.5 at the radius edge or beyond. Example: power 10,
            // distance 18, radius 36 gives 0.75; a corporeal target with difference 0 weighs 1.75,
            // so it takes 10 × 0.75 × 1.75 = 13.125.
            float falloff = 1.0f - 0.5f * Math.min(1.0f, target.distanceTo(caster) / radius);
            float weight = (corporeal ? 1.75f : 1.0f) * (difference < 0 ? 0.5f : 1.0f);
            BeyonderUtil.applyMentalDamage(caster, target, power * falloff * weight);
        }
        // The snowflake cone is drawn on every action tick, even when no target was hit.
        breathe(serverLevel, caster, radius, sequence);
        if (ticketed) {
            serverLevel.playSound(null, caster.blockPosition(), SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS, 0.8f, 0.5f);
        }
    }

    /**
     * Strips invisibility from the target. Targets at or below the caster's sequence also lose
     * pathway hiding and stay exposed for a while.
     */
    private static void expose(LivingEntity target, int difference) {
        // Plain invisibility is always removed; pathway hiding is removed only when difference is
        // zero or more.
        stripHiding(target, difference >= 0);
        if (difference < 0) return;
        // Reset to 200 on every action tick the target stays in the breath, so exposure lasts 200
        // ticks after the target last left it.
        target.getPersistentData().putInt("spiritInfluenceExposed", 200);
        EventManager.addToRegularLoop(target, EFunctions.SPIRIT_INFLUENCE_EXPOSED.get());
    }

    /**
     * Removes the invisibility effect and, if {@code pathwayToo}, psychological invisibility,
     * wraith invisibility and all concealments.
     */
    private static void stripHiding(LivingEntity target, boolean pathwayToo) {
        target.removeEffect(MobEffects.INVISIBILITY);
        BeyonderUtil.setInvisible(target, false, 0);
        if (!pathwayToo) return;
        PsychologicalInvisibility.removePsychologicalInvisibilityEffect(target);
        WraithInvisibility.deactivate(target);
        if (BeyonderUtil.isConcealed(target)) {
            // Copied, because removing a concealment changes the collection being iterated.
            for (UUID concealment : new HashSet<>(ConcealedUtils.getAllConcealments(target))) {
                ConcealedUtils.removeConcealment(target, concealment);
            }
        }
    }

    /**
     * True while the exposure countdown is 1 or more; a missing key reads as 0, which counts as
     * not exposed.
     */
    public static boolean isExposed(LivingEntity entity) {
        return entity.getPersistentData().getInt("spiritInfluenceExposed") >= 1;
    }

    public static void exposedTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        int timer = data.getInt("spiritInfluenceExposed");
        // After the countdown ends, the key is removed and the entity leaves the loop, so
        // isExposed turns false.
        if (timer <= 0) {
            data.remove("spiritInfluenceExposed");
            EventManager.removeFromRegularLoop(entity, EFunctions.SPIRIT_INFLUENCE_EXPOSED.get());
            return;
        }
        data.putInt("spiritInfluenceExposed", timer - 1);
        // keeps the target unable to hide while exposed
        stripHiding(entity, true);
    }

    /**
     * Pulls the target toward the caster's mouth. Spirits are pulled harder and in all three
     * axes; everything else is pulled only horizontally.
     */
    private static void inhale(LivingEntity caster, LivingEntity target, int difference, boolean corporeal, int sequence, ServerLevel serverLevel) {
        Vec3 mouth = caster.getEyePosition();
        Vec3 toward = mouth.subtract(target.getEyePosition());
        // Stops when the eyes almost coincide, because normalizing a near-zero vector would give
        // no usable direction.
        if (toward.lengthSqr() < 1.0E-4) return;
        double seqScale = 1.0 + (2 - sequence) * 0.25;
        // Strength grows with distance and is capped at 2.4. Example at sequence 2: a target 10
        // blocks away gets min(2.4, 1.2) = 1.2, or 1.92 if corporeal; from 20 blocks out the cap
        // applies.
        double strength = Math.min(2.4, 0.12 * toward.length()) * seqScale
                * (corporeal ? 1.6 : 1.0) * (difference < 0 ? 0.5 : 1.0);
        Vec3 pull = corporeal ? toward.normalize() : new Vec3(toward.x, 0, toward.z).normalize();
        BeyonderUtil.setScaledDeltaMovement(target, pull.scale(strength));
        // Particles travel inward, from the target toward the caster's mouth.
        Vec3 along = toward.normalize().scale(1.0);
        BeyonderUtil.sendForcedParticles(serverLevel, ParticleTypes.SOUL, target.getX(), target.getEyeY(), target.getZ(),
                0, along.x, along.y, along.z, 1.0);
    }

    /**
     * Freezes and slows the target; a fully frozen target takes damage on action ticks.
     */
    private static void chill(LivingEntity caster, LivingEntity target, float power, boolean ticketed) {
        // Adds 12 frozen ticks per action tick, but never more than twice the amount needed to
        // freeze fully.
        target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() * 2, target.getTicksFrozen() + 12));
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, true);
        // Damage is a quarter of the stored power and comes only on ticketed ticks, once the
        // target has built up enough frozen ticks.
        if (!ticketed || !target.isFullyFrozen()) return;
        // Attributed to the caster.
        target.hurt(BeyonderUtil.freezeSource(caster, target), power * 0.25f);
    }

    /**
     * Ends possessions, wraith form and ghastly transformation on the target.
     */
    private static void tearOut(LivingEntity target) {
        // Each state is checked on its own, so a target in several of them is released from all of
        // them in one call.
        if (WraithPossession.isPossessed(target)) {
            WraithPossession.release(target);
        }
        if (WraithPossession.isPossessing(target)) {
            WraithPossession.releaseFromWraith(target);
        }
        if (BlockPossessionUtil.isPossessing(target)) {
            BlockPossessionUtil.release(target);
        }
        if (WraithTransformation.isWraithForm(target)) {
            WraithTransformation.deactivate(target);
        }
        if (target.getPersistentData().getBoolean("ghastlyTransformation")) {
            // Called only when the flag is set, so this toggle turns the transformation off.
            GhastlyTransformation.enableDisableGhastlyTransformation(target);
        }
    }

    /**
     * Draws the breath as snowflakes scattered in a widening cone ahead of the caster, all
     * moving back toward the mouth.
     */
    private static void breathe(ServerLevel serverLevel, LivingEntity caster, float radius, int sequence) {
        // slightly below the eyes
        Vec3 mouth = caster.getEyePosition().subtract(0, 0.15, 0);
        Vec3 toward = caster.getViewVector(1.0f);
        RandomSource random = caster.getRandom();
        // 72 particles at sequence 2 and 96 at sequence 1, spread over the full radius.
        int puffs = 72 + (2 - sequence) * 24;
        for (int i = 0; i < puffs; i++) {
            double distance = random.nextDouble() * radius;
            // The scatter widens with distance: at 20 blocks the spread is 6, so each axis is
            // offset by up to ±3.
            double spread = 0.3 * distance;
            Vec3 point = mouth.add(toward.scale(distance))
                    .add((random.nextDouble() - 0.5) * spread,
                            (random.nextDouble() - 0.5) * spread,
                            (random.nextDouble() - 0.5) * spread);
            // direction back toward the mouth
            Vec3 back = mouth.subtract(point).normalize().scale(1.0);
            BeyonderUtil.sendForcedParticles(serverLevel, ParticleTypes.SNOWFLAKE, point.x, point.y, point.z,
                    0, back.x, back.y, back.z, 1.0);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, TooltipContext pContext, List<Component> pTooltipComponents, TooltipFlag pTooltipFlag) {
        pTooltipComponents.add(Component.literal("Use to breathe in for 10 seconds, opening a cold breeze ahead of you that drags entities " +
                "toward you, freezes them, and damages their minds. Nothing caught in it can hide, and anything in a spirit body is dragged " +
                "out of that form. You are slowed to a crawl while breathing in."));
        pTooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500").withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        pTooltipComponents.add(getPathwayText(requiredClass.get()));
        pTooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, pContext, pTooltipComponents, pTooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A fixed priority of 45 when a target is given, and 0 when none is given.
        return target != null ? 45 : 0;
    }
}

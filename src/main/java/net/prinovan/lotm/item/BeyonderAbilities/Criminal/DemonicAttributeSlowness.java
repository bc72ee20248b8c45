/*
 * Drives a crowd-control ability: once the gate checks pass, it charges cooldown and spirituality,
 * then on the server draws particles above the surface blocks within 10 blocks and raises the
 * slowness level of every nearby non-allied living entity by one. slowness() is public and static,
 * so it can run without the item, and it calls summonParticles() itself before choosing targets.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Criminal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessNightmareState;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DemonicAttributeSlowness extends SimpleAbilityItem {

    public DemonicAttributeSlowness(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 8, 100, 150);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Both checks must pass before anything is charged. If checkAll fails, haveAttribute is
        // never called, and a failed use spends neither cooldown nor spirituality.
        if (checkAll(player) && CriminalUtils.haveAttribute(player, this, true)) {
            addCooldown(player);
            useSpirituality(player);
            slowness(player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;

    }

    /**
     * Runs only on the server. The search box is the caster's bounding box grown by 10 blocks on
     * every side. The filter then keeps only other entities within 20 blocks that are not allies
     * of the caster.
     */
    public static void slowness(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) {
            return;
        }
        AABB area = player.getBoundingBox().inflate(10.0);
        summonParticles(player);
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(
                player,
                LivingEntity.class,
                area,
                e -> e != player && player.distanceTo(e) <= 20F && !BeyonderUtil.areAllies(player, e)
        );
        // Particles have already been sent by this point, so an area with no targets still shows
        // the visual.
        if (entities.isEmpty()) {
            return;
        }
        for (LivingEntity target : entities) {
            // Starting at -1 gives an unslowed target amplifier 0, while a target already at
            // amplifier 1 gets 2. Each use therefore stacks one level higher, with a 600-tick
            // duration, which is 30 seconds at 20 ticks per second.
            int amplifier = -1;
            MobEffectInstance effect = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            if (effect != null) {
                amplifier = effect.getAmplifier();
            }
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 600, amplifier + 1, true, true);
        }
    }

    public static void summonParticles(LivingEntity entity) {
        Level level = entity.level();
        // Returning here for a soul only skips the particles; slowness() still goes on to apply
        // the effect afterwards.
        if (level.isClientSide || SleeplessNightmareState.isSoul(entity)) {return;}


        int radius = 10; // blocks
        BlockPos center = entity.blockPosition();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        RandomSource random = level.getRandom();

        // Walks the 21 by 21 by 21 cube around the entity's block and keeps only a sphere. An
        // offset of (6, 8, 0) has squared distance 100 and is kept, while (6, 8, 1) has 101 and is
        // skipped.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    mutable.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (center.distSqr(mutable) > radius * radius) {continue;}
                    BlockState state = level.getBlockState(mutable);
                    // Only surface blocks qualify: the block itself must not be air, and the block
                    // above it must be air.
                    if (state.isAir()) {continue;}
                    if (!level.getBlockState(mutable.above()).isAir()) {continue;}
                    // Each particle sits near the block's centre, jittered by a Gaussian with
                    // standard deviation 0.2, and 7.1 blocks above the block.
                    double px = mutable.getX() + 0.5 + random.nextGaussian() * 0.2;
                    double py = mutable.getY() + 7.1;
                    double pz = mutable.getZ() + 0.5 + random.nextGaussian() * 0.2;
                    ((ServerLevel) level).sendParticles((SimpleParticleType) ParticleInit.CRIMINAL_SLOWNESS_PARTICLE.get(), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, snaps the wings of anyone around you, making them slower."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() gives a mutable component, so the dark red style is added without altering the
        // one super returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

}

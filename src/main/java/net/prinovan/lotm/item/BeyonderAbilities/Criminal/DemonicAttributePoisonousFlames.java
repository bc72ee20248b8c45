/*
 * Implements a Criminal-pathway burst: on use it sends flame particles over the ground around the
 * user and poisons and ignites nearby living entities that are not allies. flames does both on the
 * server after useAbility has charged cooldown and spirituality. Each cast stacks poison strength
 * and adds to the burn time of whatever is already on each target.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Criminal;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DemonicAttributePoisonousFlames extends SimpleAbilityItem {
    public DemonicAttributePoisonousFlames(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 8, 100, 150);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Cooldown and spirituality are charged only when both checks pass, and before any entity
        // is affected.
        if (checkAll(player) && CriminalUtils.haveAttribute(player, this, true)) {
            addCooldown(player);
            useSpirituality(player);
            flames(player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }

    /**
     * One Random shared by every caller, used only to push particle positions off the block
     * centre.
     */
    public static final Random RANDOM = new Random();

    public static void flames(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) {
            return;
        }
        int radius = 5;
        // The search box is the user's bounding box grown by 5 blocks on every side; the filter
        // then drops the user and any ally.
        AABB area = player.getBoundingBox().inflate(radius);
        summonParticles(player, radius);
        List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, area, e -> e != player && player.distanceTo(e) <= 20.0F && !BeyonderUtil.areAllies(player, e));
        if (entities.isEmpty()) {
            return;
        }
        for (LivingEntity target : entities) {
            // Starting at -1 means an unpoisoned target gets amplifier 0 (Poison I), while one
            // already at amplifier 1 goes up to 2; each cast raises it by one.
            int amplifier = -1;
            MobEffectInstance effect = target.getEffect(MobEffects.POISON);
            if (effect != null) {
                amplifier = effect.getAmplifier();
            }
            // Sets poison for 600 ticks (30 seconds) at the new amplifier, whatever was left on
            // the old effect.
            BeyonderUtil.applyMobEffect(target, MobEffects.POISON, 600, amplifier + 1, true, true);
            // Adds 100 ticks (5 seconds) of burning to what remains, so repeated casts make fire
            // last longer instead of resetting it.
            target.setRemainingFireTicks(target.getRemainingFireTicks() + 100);
        }
    }

    public static void summonParticles(LivingEntity entity, int radius) {
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        // One MutableBlockPos is reused for all positions to avoid a new object for each cell.
        BlockPos center = entity.blockPosition();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        RandomSource random = level.getRandom();
        // Scans a cube of (2*5+1)^3 = 1331 positions and keeps those whose squared distance to the
        // centre is at most 25, which is roughly a sphere of radius 5.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    mutable.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (center.distSqr(mutable) <= radius * radius) {
                        BlockState state = level.getBlockState(mutable);
                        for (int i = 0; i < 10; i++) {
                            // Only solid-topped cells count, meaning the block is not air and the
                            // block above it is; each one gets 10 flames.
                            if (!state.isAir() && level.getBlockState(mutable.above()).isAir()) {
                                // Gaussian jitter of about 0.2 plus a uniform 0 to 1 from RANDOM,
                                // so flames lean up to one block toward +x and +z from the block
                                // centre.
                                double px = mutable.getX() + 0.5 + random.nextGaussian() * 0.2 + RANDOM.nextFloat();
                                // y + 1.5 puts flames half a block above the top face of the
                                // block, since that face is at y + 1.
                                double py = mutable.getY() + 1.5;
                                double pz = mutable.getZ() + 0.5 + random.nextGaussian() * 0.2 + RANDOM.nextFloat();
                                ((ServerLevel)level).sendParticles(
                                        ParticleTypes.FLAME,
                                        px, py, pz,
                                        1,
                                        0, 0, 0, 0
                                );
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, creates a burst of poisonous flames around you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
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

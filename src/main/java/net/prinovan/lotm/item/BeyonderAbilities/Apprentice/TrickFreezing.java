/*
 * Freezes one creature that the user aims at or, with nothing in reach, each non-ally within 5
 * blocks together with the water and ground around them. useAbility chooses between the two by
 * whether lookTarget finds a creature within getEntityReach, and it charges the cooldown and
 * spirituality either way. useAbilityOnEntity always takes the single-target path. freezeAura
 * applies freezeEntity to each nearby non-ally, then scans a box of blocks and passes the surface
 * positions to freezeBlock. freezeEntity, freezeAura and freezeBlock each return early on the
 * client.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of cold: freezes one target (slowed, chilled and hurt), or, with no target, everything
 * around the user, turning nearby water to ice and dusting the ground with snow.
 */
public class TrickFreezing extends SimpleAbilityItem {

    /**
     * Radius in blocks for both the creatures and the block scan. It is cast to int for the box
     * bounds, so a fractional value would be cut down there.
     */
    private static final double AURA_RADIUS = 5.0;

    public TrickFreezing(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 8, 70, 300);
    }

    @Override
    public double getEntityReach() {
        // Reach in blocks, used both for aiming and for getPriority.
        return 12;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        // Finding no creature is not a failure here. The aura runs instead, and the cost is
        // charged in both cases.
        if (target != null) {
            freezeEntity(entity, target);
        } else {
            freezeAura(entity);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        // This method can be reached without going through useAbility, so it repeats the user
        // check itself.
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        freezeEntity(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Chills the target: frozen for 8 seconds, slowed hard, and hurt by the cold. */
    public static void freezeEntity(LivingEntity caster, LivingEntity target) {
        if (target.level().isClientSide()) return;
        // Sets the frozen ticks to 160 beyond the freezing threshold, about eight more seconds
        // frozen, but never lowers a larger count. With a threshold of 140 the count becomes 300,
        // or stays at 350 if it was already 350.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 160));
        // 160 ticks of Slowness at amplifier 3, which is level IV.
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 160, 3, false, true);
        // The damage is the full strength, read fresh from getDamage for each target.
        target.hurt(BeyonderUtil.freezeSource(caster, target), BeyonderUtil.getDamage(caster, ItemInit.TRICKFREEZING.get()));
    }

    /** Chills every non-ally around the caster and freezes the ground and water about them. */
    public static void freezeAura(LivingEntity caster) {
        Level level = caster.level();
        if (level.isClientSide()) return;
        // Each creature in the aura gets the same treatment as a single target, including the full
        // damage.
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, AURA_RADIUS)) {
            freezeEntity(caster, target);
        }
        BlockPos center = caster.blockPosition();
        int r = (int) AURA_RADIUS;
        // The box spans 11 by 5 by 11 blocks, from two below to two above, for 605 positions.
        // betweenClosed hands out one mutable position that is reused at each step, so any
        // position kept past its step must be copied with immutable().
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -2, -r), center.offset(r, 2, r))) {
            // Trims the box to a sphere. With radius 5, a corner offset of (5, 0, 5) has squared
            // distance 50 and is skipped, while (3, 2, 3) at 22 is kept. Only positions with air
            // directly above go on.
            if (pos.distSqr(center) <= AURA_RADIUS * AURA_RADIUS && isOnSurface(level, pos)) {
                freezeBlock(caster, level, pos);
            }
        }
    }

    /** A block that is not air with air right above it. */
    public static boolean isOnSurface(Level level, BlockPos pos) {
        // Reads two block states. Any non-air block counts, including water and plants.
        return !level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    /** Water freezes to ice; other solid ground gets a layer of snow on top. */
    public static void freezeBlock(LivingEntity caster, Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        BlockState state = level.getBlockState(pos);
        // Matches still water only, including water held in a waterlogged block, which is then
        // replaced by ice. Flowing water is a different fluid and is left alone.
        if (state.getFluidState().is(Fluids.WATER)) {
            level.setBlockAndUpdate(pos, Blocks.ICE.defaultBlockState());
        } else if (state.isSolidRender(level, pos) && level.getBlockState(pos.above()).isAir()) {
            // The snow block's default state is a single thin layer.
            level.setBlockAndUpdate(pos.above(), Blocks.SNOW.defaultBlockState());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, freeze it. Used on nothing, freeze everything around you, including the water and the ground."));
        // These literal numbers repeat the constructor's 70 and 300 (15 seconds at 20 ticks per
        // second) by hand.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("70").withStyle(ChatFormatting.YELLOW)));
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
        // The check is inclusive at 12 blocks, the same reach that is used for aiming.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 50 : 0;
    }
}

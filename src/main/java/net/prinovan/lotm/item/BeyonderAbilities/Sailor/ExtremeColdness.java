/*
 * Releases a ten-second cold wave around the caster. useAbility sets a 200-tick TIMER and adds an
 * ExtremeColdnessTickLayer. extremeColdness lowers the timer and, every 10 ticks, freezes, slows
 * and damages each non-ally within RADIUS and marks it with AFFECTED. It then turns still water at
 * the top of sampled columns into ice, but only blocks that canFreezeBlock accepts. At zero it
 * removes the key and the layer.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ExtremeColdnessTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A wave of extreme cold spreads from the Sailor for ten seconds: every non-ally within range is
 * frozen stiff and hurt by the cold, and the water around turns to ice.
 */
public class ExtremeColdness extends SimpleAbilityItem {

    private static final String TIMER = "sailorExtremeColdness";
    /**
     * Written onto each target with 40 ticks every pulse.
     */
    private static final String AFFECTED = "affectedBySailorExtremeColdness";
    /**
     * 200 ticks is 10 seconds.
     */
    private static final int DURATION = 200;
    /**
     * Serves as both the entity search radius and the block disc radius; its square, 256, is the
     * disc test.
     */
    private static final int RADIUS = 16;

    public ExtremeColdness(Properties properties) {
        // The tooltip repeats 500 and 45 seconds (900 / 20) by hand.
        super(properties, BeyonderClassInit.SAILOR, 4, 500, 900);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Casting again while active resets the countdown to 200.
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new ExtremeColdnessTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The air around you freezes.").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** One tick of the cold: every half second it freezes what is near and the water around. */
    public static void extremeColdness(LivingEntity caster) {
        Level level = caster.level();
        if (level.isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt(TIMER);
        // A missing key reads as 0, which ends the effect and unregisters the layer.
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(caster, new ExtremeColdnessTickLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Pulses fall at 200, 190, … 10, twenty in all, or two per second.
        if (timer % 10 != 0) return;
        // One tenth of the ability damage per pulse; for example, 30 gives 3, or 60 over a full
        // run.
        float damage = BeyonderUtil.getDamage(caster, ItemInit.EXTREME_COLDNESS.get()) / 10;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            // Pushes frozen ticks 40 past the freezing threshold, and max keeps a larger value
            // that is already there.
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 40));
            // Amplifier 3 is Slowness IV for 40 ticks, renewed every 10 ticks.
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, true);
            target.hurt(BeyonderUtil.freezeSource(caster, target), damage);
            target.getPersistentData().putInt(AFFECTED, 40);
        }
        BlockPos center = caster.blockPosition();
        // Steps of 2 from -16 to 16 give 17 offsets per axis. Only even offsets from the caster
        // are checked in a pulse.
        for (int x = -RADIUS; x <= RADIUS; x += 2) {
            for (int z = -RADIUS; z <= RADIUS; z += 2) {
                // The circle test trims the square grid: (16, 0) gives 256 and is kept, while (12,
                // 12) gives 288 and is skipped.
                if (x * x + z * z > RADIUS * RADIUS) continue;
                BlockPos column = center.offset(x, 0, z);
                // The heightmap sets the y value, so the caster's height does not matter here. The
                // MOTION_BLOCKING heightmap counts fluids, and below() is the topmost
                // solid-or-fluid block in the column.
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).below();
                // canFreezeBlock runs first. A water surface far above or below the caster, such
                // as 80 blocks over a cave, fails its 64-block limit. Fluids.WATER matches still
                // water but not flowing water, and a waterlogged block also reports still water.
                if (canFreezeBlock(caster, surface) && level.getBlockState(surface).getFluidState().is(Fluids.WATER)) {
                    // The block is replaced outright by plain ice.
                    level.setBlockAndUpdate(surface, Blocks.ICE.defaultBlockState());
                }
            }
        }
    }

    /**
     * Whether the cold may freeze the block: it must stand in range of the source, be breakable,
     * hold no block entity, and not be fire or ice already.
     */
    public static boolean canFreezeBlock(LivingEntity source, BlockPos pos) {
        Level level = source.level();
        // Squared distance against 64 * 64 = 4096, measured in three dimensions.
        if (pos.distSqr(source.blockPosition()) > 64 * 64) return false;
        BlockState state = level.getBlockState(pos);
        // A negative destroy speed, as on bedrock, means the block cannot be broken.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0 || level.getBlockEntity(pos) != null) return false;
        return !state.is(Blocks.FIRE) && !state.is(Blocks.ICE) && !state.is(Blocks.PACKED_ICE) && !state.is(Blocks.BLUE_ICE);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, release extreme cold around you for 10 seconds, freezing every enemy near you and turning the water to ice."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Scores 40 only when the target is inside the 16-block freeze radius.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 40 : 0;
    }
}

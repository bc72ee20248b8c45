/*
 * Three-mode water ability. The mode is an int in the caster's persistent data, and
 * getleftClickEmpty supplies the left-click packet type. useAbility clamps the mode, refuses modes
 * beyond the caster's sequence, and then runs a bolt on a looked-at target, breathing effects for
 * the caster and nearby allies, or a push on nearby non-allies. useAbilityOnEntity fires the bolt
 * straight at a clicked entity, but only in mode 1. Every successful path ends with addCooldown
 * then useSpirituality, and failed paths return before either.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.WaterManipulationLeftClickC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor bends water in the shape chosen by left click ("waterManipulationItem"): a Water Bolt
 * that strikes and douses a target, Aqua Breath that lets the Sailor and allies breathe and swim
 * freely, and from Sequence 6 a Tidal Push that drives every enemy back.
 */
public class WaterManipulation extends LeftClickHandlerSkill {

    /** The weakest sequence (highest number) that can use each mode. */
    public static final int[] MODE_MAX_SEQUENCE = {7, 7, 6};
    private static final String[] MODE_NAMES = {"Water Bolt", "Aqua Breath", "Tidal Push"};

    public WaterManipulation(Properties properties) {
        // Sequence 7, 60 spirituality and a 100-tick cooldown, which is the 5 seconds the tooltip
        // shows.
        super(properties, BeyonderClassInit.SAILOR, 7, 60, 100);
    }

    @Override
    public double getEntityReach() {
        // With a base reach of 3, the base class adds 12 blocks of main-hand entity range. The
        // same 15 bounds the bolt's look target and mob priority.
        return 15;
    }

    /** The chosen mode, 1 to 3; 1 when none was chosen. */
    public static int currentMode(LivingEntity entity) {
        // getInt gives 0 when the key is absent, and the clamp below turns that into mode 1.
        int mode = entity.getPersistentData().getInt("waterManipulationItem");
        // Any stored value outside 1..3, such as 0, 4 or a negative, becomes 1. This keeps mode -
        // 1 a valid index into MODE_MAX_SEQUENCE.
        return mode >= 1 && mode <= MODE_MAX_SEQUENCE.length ? mode : 1;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        return new WaterManipulationLeftClickC2S();
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int mode = currentMode(entity);
        // A lower sequence number is stronger. A Sequence 7 caster in mode 3 (limit 6) is refused
        // because 7 > 6, while a Sequence 6 caster passes. Creative skips the check.
        if (BeyonderUtil.getSequence(entity) > MODE_MAX_SEQUENCE[mode - 1] && !BeyonderUtil.isCreative(entity)) {
            tell(entity, "You cannot shape the water that way yet.");
            return InteractionResult.FAIL;
        }
        // The default branch also covers mode 1.
        switch (mode) {
            case 2 -> aquaBreath(entity);
            case 3 -> tidalPush(entity);
            default -> {
                // A mob aims at its current target when that target is within 15 blocks. Otherwise
                // the nearest non-ally within 15 blocks and 15 degrees of the look direction is
                // chosen.
                LivingEntity target = lookTarget(entity, getEntityReach());
                if (target == null) {
                    tell(entity, "There is nothing to strike.");
                    // Returning here skips the cooldown and spending below.
                    return InteractionResult.FAIL;
                }
                waterBolt(entity, target);
            }
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        // In modes 2 and 3 PASS is returned, which the base class's afterUse ignores. The mode is
        // read before checkAll, so no requirement message is shown.
        if (currentMode(user) != 1) return InteractionResult.PASS;
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // This path has no per-mode sequence check. Mode 1's limit of 7 matches the item's own
        // required sequence, which checkAll tests.
        waterBolt(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    private static void waterBolt(LivingEntity caster, LivingEntity target) {
        target.clearFire();
        target.hurt(BeyonderUtil.genericSource(caster, target), BeyonderUtil.getDamage(caster, ItemInit.WATER_MANIPULATION.get()));
        // The direction runs from caster to target at unit length. A target 3 blocks east gives
        // (1, 0, 0).
        Vec3 push = target.position().subtract(caster.position()).normalize().scale(1.0);
        // Only the horizontal push is used, plus a fixed 0.2 lift, and it is added to the target's
        // existing motion.
        BeyonderUtil.setScaledDeltaMovement(target, target.getDeltaMovement().add(push.x, 0.2, push.z));
    }

    private static void aquaBreath(LivingEntity caster) {
        // Both effects last 1200 ticks (one minute) at amplifier 0.
        BeyonderUtil.applyMobEffect(caster, MobEffects.WATER_BREATHING, 1200, 0, false, true);
        BeyonderUtil.applyMobEffect(caster, MobEffects.DOLPHINS_GRACE, 1200, 0, false, true);
        // Allies within 10 blocks receive the same two effects as the caster.
        for (LivingEntity ally : BeyonderUtil.getAlliesNearby(caster, 10)) {
            BeyonderUtil.applyMobEffect(ally, MobEffects.WATER_BREATHING, 1200, 0, false, true);
            BeyonderUtil.applyMobEffect(ally, MobEffects.DOLPHINS_GRACE, 1200, 0, false, true);
        }
    }

    private static void tidalPush(LivingEntity caster) {
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, 10)) {
            // The vertical part is zeroed so the push is flat, with the lift added separately.
            Vec3 away = target.position().subtract(caster.position()).multiply(1, 0, 1);
            // A target at nearly the caster's horizontal spot (under 0.01 blocks squared) has no
            // usable direction and is skipped.
            if (away.lengthSqr() < 1.0E-4) continue;
            // Motion is replaced rather than added. A target 4 blocks north gets (0, 0.4, -2): two
            // blocks per tick away and 0.4 up.
            BeyonderUtil.setScaledDeltaMovement(target, away.normalize().scale(2.0).add(0, 0.4, 0));
            target.clearFire();
        }
    }

    /**
     * Only players are told, in red on the action bar. Other casters fail silently.
     */
    private static void tell(LivingEntity entity, String message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, shape water: Water Bolt strikes and douses a target, Aqua Breath lets you and your allies breathe and swim freely, and Tidal Push (Sequence 6) drives every enemy around you back."));
        tooltipComponents.add(Component.literal("Left click to change shape.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("60").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Priority is 30 within the 15-block reach, otherwise 0.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 30 : 0;
    }
}

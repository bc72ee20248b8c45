/*
 * Puts every non-ally living entity within RADIUS of a chosen point into frenzy for 100 ticks. The
 * point is the block under a targeted entity, or else the block 8 blocks along the user's look.
 * Both use paths run the check, call the static frenzy on the server, then charge cooldown and
 * spirituality. frenzy first collects entities in a cube around the point, then trims them to a
 * sphere and skips protected ones.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Drives the minds around a spot into frenzy: every non-ally there lashes out at whatever is
 * nearest for five seconds.
 */
public class Frenzy extends SimpleAbilityItem {

    /**
     * Radius in blocks, used both to size the search box and as the sphere cut-off.
     */
    private static final double RADIUS = 8.0;

    public Frenzy(Properties properties) {
        // 125 and 240 agree with the tooltip's cost of 125 and 12-second cooldown (240 ticks).
        super(properties, BeyonderClassInit.SPECTATOR, 7, 125, 240);
    }

    @Override
    public double getEntityReach() {
        // Reach passed to lookTarget when searching for an entity in view.
        return 20;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        // With no entity in view, the centre is the block 8 blocks along the look. This can be
        // inside a block or in mid-air, and the frenzy still goes off.
        BlockPos center = target != null ? target.getOnPos()
                : BlockPos.containing(entity.getEyePosition().add(entity.getLookAngle().scale(8)));
        frenzy(entity, level, center);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // getOnPos is the block under the target's feet, so the sphere is centred just below it.
        frenzy(user, user.level(), target.getOnPos());
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    public static void frenzy(LivingEntity caster, Level level, BlockPos pos) {
        // Guarded here as well because the method is public and static and may be called from
        // other paths on either side.
        if (level.isClientSide()) return;
        Vec3 center = Vec3.atCenterOf(pos);
        // The box is a cube 16 blocks wide, so its corners reach farther than RADIUS. An entity
        // offset (8, 8, 8) from the centre is about 13.9 blocks away, passes the box and is
        // dropped by the distance check below.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(RADIUS))) {
            // The caster, their allies and mentally immune entities are never affected.
            if (target == caster || BeyonderUtil.areAllies(caster, target) || BeyonderUtil.isMentallyImmune(target)) continue;
            // The distance is measured from the entity's position (its feet) to the centre of the
            // block.
            if (target.position().distanceTo(center) > RADIUS) continue;
            // 100 ticks are the tooltip's 5 seconds.
            BeyonderUtil.applyFrenzy(target, 100);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, drive everyone around the spot you look at into a frenzy for 5 seconds, lashing out at whoever is nearest."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("125").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("12").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Priority 40 only when there is a target, else 0.
        return target != null ? 40 : 0;
    }
}

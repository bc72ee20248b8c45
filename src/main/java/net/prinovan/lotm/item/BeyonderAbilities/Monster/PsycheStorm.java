/*
 * Hits every non-ally around one point with mental damage, nausea and a short stun. useAbility
 * picks the point from the entity under the crosshair within getEntityReach, or else a spot ten
 * blocks along the look direction. useAbilityOnEntity uses the clicked target directly. Both paths
 * pass the point to the static psycheStorm, which does all the hitting, and then charge cooldown
 * and spirituality on the server.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Monster;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A storm in the mind: every non-ally within 8 blocks of the chosen spot takes mental damage, is
 * left reeling and stunned for a moment.
 */
public class PsycheStorm extends SimpleAbilityItem {

    /**
     * Used twice: to size the search box and as the exact distance cutoff from the centre.
     */
    private static final double RADIUS = 8.0;

    public PsycheStorm(Properties properties) {
        // The tooltip repeats 100 and 15 seconds (300 / 20) by hand.
        super(properties, BeyonderClassInit.MONSTER, 6, 100, 300);
    }

    @Override
    public double getEntityReach() {
        // Reach passed to lookTarget when useAbility looks for an entity.
        return 20;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        // getOnPos is the block under the target's feet. With no target, the point sits 10 blocks
        // along the look vector, half the reach, and containing floors it. For example, eyes at
        // (0.5, 65.62, 0.5) looking along +x give block (10, 65, 0).
        BlockPos center = target != null ? target.getOnPos()
                : BlockPos.containing(entity.getEyePosition().add(entity.getLookAngle().scale(10)));
        psycheStorm(entity, level, center);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // No look trace here: the clicked entity's footing block is the centre.
        psycheStorm(user, user.level(), target.getOnPos());
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    public static void psycheStorm(LivingEntity caster, Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        // atCenterOf adds 0.5 on each axis, so the sphere is centred inside the chosen block.
        Vec3 center = Vec3.atCenterOf(pos);
        // Damage is computed once per cast and is the same for every target.
        float damage = BeyonderUtil.getDamage(caster, ItemInit.PSYCHESTORM.get());
        // A zero-size box inflated by 8 is a 16-block cube whose corners are about 13.9 blocks
        // out, which is why the list is filtered again by true distance.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(RADIUS))) {
            // Distance is measured from the target's feet, so a tall mob whose feet are 8.5 away
            // is skipped even if its head is nearer. The caster and allies are skipped too.
            if (target == caster || BeyonderUtil.areAllies(caster, target) || target.position().distanceTo(center) > RADIUS) continue;
            BeyonderUtil.applyMentalDamage(caster, target, damage);
            // 100 ticks is 5 seconds of Nausea at amplifier 0, which is level I.
            BeyonderUtil.applyMobEffect(target, MobEffects.CONFUSION, 100, 0, false, true);
            // 20 ticks is a one-second stun.
            BeyonderUtil.applyStun(target, 20);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, raise a storm in the minds of everyone around the spot you look at, dealing mental damage, stunning and confusing them."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Any non-null target scores 40; unlike the other abilities, distance is not checked here.
        return target != null ? 40 : 0;
    }
}

/*
 * Area ability that moves every non-ally within 10 blocks of the user. useAbility checks the user
 * and returns early on the client. On the server it picks pull while the user is sneaking and push
 * otherwise; both call gust with the same strength and opposite signs. The cost is charged after
 * the gust whether or not anyone was in range, and gust adds its impulse to each target's current
 * motion.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A gust around the user: pushes every non-ally nearby away, or, used while sneaking, pulls them
 * in.
 */
public class TrickWind extends SimpleAbilityItem {

    /**
     * Gather radius of the gust, and also the range test in getPriority.
     */
    private static final double RADIUS = 10.0;
    /**
     * Horizontal speed given per use; pull passes it negated.
     */
    private static final double STRENGTH = 1.5;

    public TrickWind(Properties properties) {
        // The tooltip's 40 spirituality and 15-second cooldown are literals typed separately from
        // these arguments.
        super(properties, BeyonderClassInit.APPRENTICE, 8, 40, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (entity.isShiftKeyDown()) {
            pull(entity);
        } else {
            push(entity);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Draws every non-ally within range toward the caster. */
    public static void pull(LivingEntity caster) {
        gust(caster, -STRENGTH);
    }

    /** Blows every non-ally within range away from the caster. */
    public static void push(LivingEntity caster) {
        gust(caster, STRENGTH);
    }

    private static void gust(LivingEntity caster, double strength) {
        // pull and push are public and static, so they may be reached without going through
        // useAbility; the server check is therefore repeated here.
        if (caster.level().isClientSide()) return;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            // Direction from caster to target with the height dropped, so the horizontal part of
            // the impulse stays level with the ground.
            Vec3 direction = target.position().subtract(caster.position()).multiply(1, 0, 1);
            // A target within 0.01 blocks horizontally has no usable direction. It is skipped
            // entirely rather than given only the upward part.
            if (direction.lengthSqr() < 1.0E-4) continue;
            // Example: a target 4 blocks east gives (4, 0, 0), normalized to (1, 0, 0). push then
            // yields (1.5, 0.3, 0) and pull (-1.5, 0.3, 0); the 0.3 upward is the same in both
            // directions.
            Vec3 push = direction.normalize().scale(strength).add(0, 0.3, 0);
            // The impulse is added to the target's existing motion, so repeated gusts stack on a
            // moving target.
            BeyonderUtil.setScaledDeltaMovement(target, target.getDeltaMovement().add(push));
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, a gust blows everything around you away. Sneak while using it to pull them in instead."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("40").withStyle(ChatFormatting.YELLOW)));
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
        // Scores 30 for a target within RADIUS, and 0 for a null or farther one.
        return target != null && target.distanceTo(livingEntity) <= RADIUS ? 30 : 0;
    }
}

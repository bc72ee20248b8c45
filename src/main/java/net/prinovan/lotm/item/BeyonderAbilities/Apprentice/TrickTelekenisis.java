/*
 * Apprentice ability that yanks one creature toward the user. When no creature was clicked,
 * useAbility checks the user, returns early on the client, and on the server looks for a creature
 * within 12 blocks. It hands that creature to useAbilityOnEntity, which checks the user again,
 * moves the target through lift, and only then charges cooldown and spirituality. lift is static
 * and charges nothing, so other code can apply the same motion without the cost.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of the mind: an unseen force lifts the target off its feet and flings it toward the
 * user.
 */
public class TrickTelekenisis extends SimpleAbilityItem {

    public TrickTelekenisis(Properties properties) {
        // The tooltip's 40 spirituality and 10-second cooldown are separate literals, not read
        // from these arguments, so the two must be edited together.
        super(properties, BeyonderClassInit.APPRENTICE, 8, 40, 200);
    }

    @Override
    public double getEntityReach() {
        // This one reach value feeds both the look-up in useAbility and the range test in
        // getPriority, so changing it moves both.
        return 12;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client returns SUCCESS before any target search, so the missing-target message and
        // the FAIL below only ever come from the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing to lift.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The main-hand stack is passed whichever hand was used; useAbilityOnEntity does not read
        // it, and checkAll runs a second time there.
        return useAbilityOnEntity(entity.getMainHandItem(), entity, target, hand);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        lift(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Throws the target up and toward the caster. */
    public static void lift(LivingEntity caster, LivingEntity target) {
        // Horizontal direction from target to caster. With the caster at (0, 64, 0) and the target
        // at (3, 64, 4), the difference (-3, 0, -4) normalizes to (-0.6, 0, -0.8). If both stand
        // on the same spot, the vector is too short for Vec3.normalize and becomes zero, leaving
        // only the lift.
        Vec3 toward = caster.position().subtract(target.position()).multiply(1, 0, 1).normalize();
        // Adding 0.8 upward gives (-0.6, 0.8, -0.8) in the example. The target's current motion is
        // not added in, unlike TrickWind's gust.
        BeyonderUtil.setScaledDeltaMovement(target, toward.add(0, 0.8, 0));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, lift it with your mind and fling it toward you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("40").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // A null target, or one farther than 12 blocks, scores 0.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 40 : 0;
    }
}

/*
 * Seals a living target inside a spatial cage. useAbility finds the target with lookTarget within
 * 20 blocks and passes it to useAbilityOnEntity. On the server, useAbilityOnEntity calls cage and
 * then charges cooldown and spirituality. cage hands the target, the caster, a sequence value and
 * a strength to SpatialCageEntity.setSealed.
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
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Spatial Cage: the target is shut in a cage of folded space, its abilities sealed for the
 * ability's strength in ticks (200 at its own sequence) by a seal one sequence above the user's.
 */
public class SpatialCage extends SimpleAbilityItem {

    public SpatialCage(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 3, 400, 1000);
    }

    @Override
    public double getEntityReach() {
        // The range lookTarget searches in useAbility.
        return 20;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The target is looked up only on the server, after checkAll, so a missing target costs
        // nothing.
        LivingEntity target = lookTarget(entity, getEntityReach());
        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one to cage.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // useAbilityOnEntity repeats checkAll before it acts.
        return useAbilityOnEntity(entity.getMainHandItem(), entity, target, hand);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        // Cooldown and spirituality are charged only after cage, and only on the server.
        cage(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    /** Seals the target in a spatial cage. */
    public static void cage(LivingEntity caster, LivingEntity target) {
        // The cast to int truncates the strength from getDamage, so 200.7 becomes 200. The
        // sequence passed is the caster's minus 1, so a caster at sequence 3 seals at 2.
        SpatialCageEntity.setSealed(target, caster, BeyonderUtil.getSequence(caster) - 1, (int) BeyonderUtil.getDamage(caster, ItemInit.SPATIAL_CAGE.get()));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use on or toward a creature, shut it in a cage of space that seals its abilities."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("50").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Compares health fractions. A caster at 10 of 20 (0.5) against a target at 30 of 40
        // (0.75) gives 30, and equal fractions give 0. A zero max health makes a fraction NaN, and
        // every comparison with NaN is false, so the result is 0.
        return target != null && livingEntity.getHealth() / livingEntity.getMaxHealth() < target.getHealth() / target.getMaxHealth() ? 30 : 0;
    }
}

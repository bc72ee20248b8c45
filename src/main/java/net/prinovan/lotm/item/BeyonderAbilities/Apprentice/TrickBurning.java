/*
 * Destroys projectiles near the user, then sets fire to and hurts the non-allies closer in; it
 * runs only on the server. burn reads one strength from BeyonderUtil.getDamage for this item and
 * uses it three ways: as the projectile radius, halved as the creature radius, and as the damage.
 * useAbility runs burn before charging the cooldown and spirituality. On the client it returns
 * success with no effect. getPriority offers it whenever a target is within 5 blocks.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of fire: flames burst around the user. Every non-ally projectile within the ability's
 * strength (10 blocks at its own sequence) burns away, and every non-ally within half of it is set
 * alight and hurt by that strength.
 */
public class TrickBurning extends SimpleAbilityItem {

    public TrickBurning(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 8, 50, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        burn(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Burns the projectiles and creatures around the caster. */
    public static void burn(LivingEntity caster) {
        float strength = BeyonderUtil.getDamage(caster, ItemInit.TRICKBURNING.get());
        // This query returns entities of any kind, so the loop has to pick out the projectiles
        // itself.
        for (Entity entity : BeyonderUtil.getNonAllyEntitiesNearby(caster, strength)) {
            // discard removes the projectile outright instead of letting it land or hit.
            if (entity instanceof Projectile) entity.discard();
        }
        // Creatures use half the radius. With a strength of 10, projectiles within 10 blocks burn
        // away, but only creatures within 5 catch fire, and each of them takes 10 damage.
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, strength / 2)) {
            // The fire lasts 5 seconds and is applied whatever the hit on the next line does.
            target.igniteForSeconds(5f);
            target.hurt(BeyonderUtil.lavaSource(caster, target), strength);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, flames burst around you: projectiles nearby burn away and creatures close by catch fire."));
        // These literal numbers repeat the constructor's 50 and 300 (15 seconds at 20 ticks per
        // second) and do not follow them if those change.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("50").withStyle(ChatFormatting.YELLOW)));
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
        // This AI check reads a fixed 5 and never the strength, so it matches the creature radius
        // only when the strength is 10.
        return target != null && target.distanceTo(livingEntity) <= 5 ? 40 : 0;
    }
}

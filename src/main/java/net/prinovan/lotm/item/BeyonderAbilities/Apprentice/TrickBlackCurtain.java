/*
 * Makes the user invisible and clears the target of each nearby mob that was chasing them.
 * useAbility checks the user and returns success on the client with no effect. On the server it
 * calls curtain and only then charges the cooldown and spirituality. curtain takes its radius from
 * BeyonderUtil.getDamage for this item, so the reach follows whatever that returns for the caster.
 * getPriority lets an AI user choose this when it has a target and is below half health.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trick of shadow: a black curtain drops around the user, hiding them for five seconds; every
 * creature within the ability's strength (10 blocks at its own sequence) that was hunting them
 * loses track of them.
 */
public class TrickBlackCurtain extends SimpleAbilityItem {

    public TrickBlackCurtain(Properties properties) {
        // The tooltip writes 60 spirituality and a 20-second cooldown as literal text. 400 ticks
        // is 20 seconds at 20 ticks per second, so those strings have to be changed by hand along
        // with these arguments.
        super(properties, BeyonderClassInit.APPRENTICE, 8, 60, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Fails on both sides before anything else, so a user who fails the checks is charged
        // nothing.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        curtain(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Hides the caster and makes the mobs around that target it forget it. */
    public static void curtain(LivingEntity caster) {
        // 100 ticks is the five seconds the tooltip promises.
        BeyonderUtil.setInvisible(caster, true, 100);
        for (LivingEntity near : BeyonderUtil.getNonAlliesNearby(caster, BeyonderUtil.getDamage(caster, ItemInit.TRICKBLACKCURTAIN.get()))) {
            // Only a Mob has a target to clear here, so players and other living entities in range
            // are untouched. A mob hunting someone other than the caster keeps its target.
            if (near instanceof Mob mob && mob.getTarget() == caster) mob.setTarget(null);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, a black curtain hides you for 5 seconds and whatever hunted you nearby loses track of you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("60").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() gives a new mutable component, so styling it aqua leaves the one returned by the
        // superclass unchanged.
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The test is strictly below half: at 20 max health, 9 health gives 40 and 10 gives 0.
        return target != null && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.5f ? 40 : 0;
    }
}

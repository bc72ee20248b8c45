/*
 * Defines a Sleepless ability item that does nothing on use: useAbility fails at once, the tooltip
 * adds the description, spirituality, pathway and sequence lines, the name is shown dark gray and
 * the priority is fixed at zero.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class SleeplessDreamInvasion extends SimpleAbilityItem {

    public SleeplessDreamInvasion(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 7, 200, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // FAIL is returned before any check, so using it sets no cooldown and spends no
        // spirituality.
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, will slowly bring up to 10 targets close enough to you into a dream without they even realizing."));
        tooltipComponents.add(Component.literal("WIP"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component cooldownComponent = Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        // The shared base lines from SimpleAbilityItem are added after the ability's own lines, so
        // they always end the tooltip.
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() gives a mutable component, so the dark gray style is applied without changing the
        // component the parent returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A constant zero gives this ability no weight, whatever the user or target.
        return 0;
    }

}

/*
 * Switches a Bard in and out of the Sunlight Transformation, with the state in the
 * "sunlightTransformation" flag in persistent data. useAbility reads the flag and, on the server,
 * either calls end or sets the flag and registers the SUNLIGHT_TRANSFORMATION loop function, then
 * applies the cooldown and, only when switching on, the cost. end clears the flag and the stored
 * last trail point, makes the user visible, stops flight and unregisters the loop function.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles the Sunlight Transformation ("sunlightTransformation"): the user turns into unseen,
 * flying sunlight, and the SunlightTransformationLayer leaves a burning trail of light wherever it
 * passes.
 */
public class SunlightTransformation extends SimpleAbilityItem {

    public SunlightTransformation(Properties properties) {
        // Bard sequence 2, 500 spirituality and a 20-tick cooldown, which is the 1 second shown in
        // the tooltip.
        super(properties, BeyonderClassInit.BARD, 2, 500, 20);
    }

    /** Turning the form on costs spirituality; turning it off is free. */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // Read before the change, so it drives both the branch taken and the On/Off text: false
        // means switch on.
        boolean active = livingEntity.getPersistentData().getBoolean("sunlightTransformation");
        // checkAll is short-circuited away when switching off, so leaving the form never fails.
        if (!active && !checkAll(livingEntity)) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            if (active) {
                end(livingEntity);
            } else {
                // Switching on only sets the flag and registers the loop; visibility and flight
                // are not touched here, yet end restores both.
                livingEntity.getPersistentData().putBoolean("sunlightTransformation", true);
                EventManager.addToRegularLoop(livingEntity, EFunctions.SUNLIGHT_TRANSFORMATION.get());
            }
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(Component.literal("Sunlight Transformation " + (active ? "Off" : "On"))
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), true);
            }
        }
        // The cooldown applies on both sides and in both directions.
        addCooldown(livingEntity);
        if (!active) useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    /** Back to flesh: the flag is cleared with the last trail point, visibility and flight. */
    public static void end(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        tag.putBoolean("sunlightTransformation", false);
        tag.remove("sunlightTrailLastX");
        tag.remove("sunlightTrailLastY");
        tag.remove("sunlightTrailLastZ");
        // Made visible again, with 0 passed as the second setting.
        BeyonderUtil.setInvisible(living, false, 0);
        BeyonderUtil.stopFlying(living);
        // Unregisters the same EFunctions entry that useAbility registered.
        EventManager.removeFromRegularLoop(living, EFunctions.SUNLIGHT_TRANSFORMATION.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Turn into sunlight: fly unseen, leaving a trail of light that burns your enemies. Use again to return."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("500 + 50 a second").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GOLD);
    }
}

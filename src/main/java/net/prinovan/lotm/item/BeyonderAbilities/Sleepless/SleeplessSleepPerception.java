/*
 * Implements an ability item that, after passing checkAll, applies cooldown, spends spirituality
 * and flips the boolean "sleeplessSleepPerception" in the user's persistent data. The flag is only
 * changed on the server side. A player is told the new state on the action bar, and the message is
 * built from the value read before the flip. The item's tooltip, dark-gray name and fixed priority
 * of 0 are set by the remaining overrides.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sleepless;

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
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class SleeplessSleepPerception extends SimpleAbilityItem {

    public SleeplessSleepPerception(Properties properties) {
        super(properties, BeyonderClassInit.SLEEPLESS, 7, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        sleepPerception(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void sleepPerception(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) return;
        CompoundTag persistentData = livingEntity.getPersistentData();
        // A missing key reads as false, so the first use turns perception on.
        boolean sleeplessSleepPerception = persistentData.getBoolean("sleeplessSleepPerception");
        persistentData.putBoolean("sleeplessSleepPerception", !sleeplessSleepPerception);
        if (livingEntity instanceof Player player) {
            // Because the old value is used, a flag that was false makes the message say "On",
            // which matches the state just written. The true argument sends the message to the
            // action bar rather than chat.
            player.displayClientMessage(Component.literal("Sleep Perception Turned " + (sleeplessSleepPerception ? "Off" : "On")).withStyle(ChatFormatting.BOLD, ChatFormatting.DARK_GRAY), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag isAdvanced) {
        // Tooltip text, followed by the pathway and sequence lines and the shared base hover text.
        tooltipComponents.add(Component.literal("Upon use, start detecting all entities sleeping around you"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return (super.getName(pStack)).copy().withStyle(ChatFormatting.DARK_GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}

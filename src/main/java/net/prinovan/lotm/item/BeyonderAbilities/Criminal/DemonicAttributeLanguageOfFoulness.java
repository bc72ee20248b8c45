/*
 * Implements a Criminal-pathway toggle that flips the persistent-data flag "LanguageOfFoulness".
 * Each use charges cooldown and spirituality and shows the new state. At sequence 6 or lower, each
 * toggle also replaces the stack in the hand used with a fresh default Language of Foulness item.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Criminal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DemonicAttributeLanguageOfFoulness extends SimpleAbilityItem {
    public DemonicAttributeLanguageOfFoulness(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 8, 100, 150);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // When the flag is already on, checkAll is skipped, so turning the ability off needs only
        // haveAttribute; cooldown and spirituality are still charged.
        if ((player.getPersistentData().getBoolean("LanguageOfFoulness") || checkAll(player)) && CriminalUtils.haveAttribute(player, this, true)) {
            addCooldown(player);
            useSpirituality(player);
            toggle(player, hand);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }
    public static void toggle(LivingEntity player, InteractionHand hand) {
        Level level = player.level();
        if (level.isClientSide()) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // A missing key reads as false, so the first successful use turns the language on.
        boolean isOn = tag.getBoolean("LanguageOfFoulness");
        tag.putBoolean("LanguageOfFoulness", !isOn);
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Language of Foulness Turned " + (isOn ? "Off" : "On")).withStyle(ChatFormatting.BOLD, ChatFormatting.BLUE), true);
        }
        // Runs on both on and off toggles and replaces the whole stack in the hand that was used,
        // not just this item.
        if (BeyonderUtil.getSequence(player) <= 6) {
            player.setItemInHand(hand, ItemInit.LANGUAGE_OF_FOULNESS.get().getDefaultInstance());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, activate or deactivate the Language of Foulness, demonic words originating from the Abyss, filled with Filth and Corruption, and unleash their corresponding abilities."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

}

/*
 * Toggles the Language of Foulness state, a boolean stored under the "LanguageOfFoulness" key in
 * the entity's persistent data. useAbility flips it through toggle(), which also reports the new
 * state on a player's action bar. languageOfFoulnessOn() lets other code read the flag on the
 * server side.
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
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class LanguageOfFoulness extends SimpleAbilityItem {

    public LanguageOfFoulness(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 6, 100, 150);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // checkAll is required only while the flag is off. Switching on needs the checks, but
        // switching off always succeeds, and both directions still charge cooldown and
        // spirituality.
        if (!player.getPersistentData().getBoolean("LanguageOfFoulness") && !checkAll(player)) {return InteractionResult.FAIL;}
        addCooldown(player);
        useSpirituality(player);
        toggle(player);
        return InteractionResult.SUCCESS;
    }

    public static void toggle(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // A missing key reads as false, so an entity that never used the ability counts as off and
        // its first toggle turns it on.
        boolean isOn = tag.getBoolean("LanguageOfFoulness");
        tag.putBoolean("LanguageOfFoulness", !isOn);

        if (player instanceof Player pPlayer) {
            // isOn holds the value before the flip, so the message names the new state: a flag
            // that was on reports "Off". The true argument shows the message on the action bar
            // rather than in chat.
            pPlayer.displayClientMessage(
                    Component.literal("Language of Foulness Turned " + (isOn ? "Off" : "On")).withStyle(ChatFormatting.BOLD, ChatFormatting.BLUE),
                    true
            );
        }
    }

    public static boolean languageOfFoulnessOn(LivingEntity player) {
        // On the client this always answers false, so only server-side callers see the stored
        // flag.
        if (player.level().isClientSide) {
            return false;
        }
        return player.getPersistentData().getBoolean("LanguageOfFoulness");
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents,
                                TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal(
                "Upon use, activate or deactivate the Language of Foulness, demonic words originating from the Abyss, filled with Filth and Corruption, and unleash their corresponding abilities."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() yields a mutable component, so the dark red style does not alter the component
        // super returned.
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

/*
 * Flips a per-entity "ignoreListening" flag in persistent data when the ability is used, and tells
 * players the new state in the action bar. useAbility checks checkAll, toggles the flag on the
 * server only, then applies the cooldown and spends spirituality. getPriority reads the same flag,
 * so the item rates high only while listening is still on.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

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

public class EnableDisableListening extends SimpleAbilityItem {

    public EnableDisableListening(Properties properties) {
        // Sequence 7, spirituality cost 0 and a cooldown of 20 ticks, which matches the one-second
        // tooltip.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 7, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // With no client-side early return, checkAll, addCooldown and useSpirituality run on both
        // sides, but only the server flips the flag.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        enableOrDisableLightning(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void enableOrDisableLightning(LivingEntity player) {
        if (!player.level().isClientSide()) {
            CompoundTag tag = player.getPersistentData();
            // A missing key reads as false, so listening starts enabled and the first use sets the
            // flag to true, turning it off.
            boolean listening = tag.getBoolean("ignoreListening");
            tag.putBoolean("ignoreListening", !listening);
            // The message reports the new state: a flag that was false becomes true and shows
            // "Off". Non-player entities are toggled without any message.
            if (player instanceof Player) {
                ((Player) player).displayClientMessage(Component.literal("Listening Turned " + (!listening ? "Off" : "On")).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, disable or enable your listening. If enabled, you will hear random messages which may corrupt you or bring beneficial information, as well as possibly hear messages between players."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @NotNull
    @Override
    public Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // An entity whose flag is absent or false gets 100, which favours turning listening off.
        // After that the priority drops to 0.
        if (!livingEntity.getPersistentData().getBoolean("ignoreListening")) {
            return 100;
        }
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }
}

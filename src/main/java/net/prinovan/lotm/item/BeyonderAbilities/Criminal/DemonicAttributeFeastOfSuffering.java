/*
 * Implements a toggle for the Criminal pathway that flips the persistent-data flag
 * "DemonicAttributeFeastOfSuffering". feastOfSufferingOn reads that flag, and computeHeal turns a
 * quarter of given damage into healing paid for with spirituality. computeHeal does not check the
 * flag itself, so a caller has to pair it with feastOfSufferingOn.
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
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DemonicAttributeFeastOfSuffering extends SimpleAbilityItem {
    public DemonicAttributeFeastOfSuffering(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 8, 0, 40);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Both checks must pass before cooldown and spirituality are charged; if either fails, the
        // flag is left as it was.
        if (checkAll(player) && CriminalUtils.haveAttribute(player, this, true)) {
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
        // A missing key reads as false, so the first use turns the feast on; the message is built
        // from the old value, which gives "On" in that case.
        boolean isOn = tag.getBoolean("DemonicAttributeFeastOfSuffering");
        tag.putBoolean("DemonicAttributeFeastOfSuffering", !isOn);
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Feast of Suffering Turned " + (isOn ? "Off" : "On")).withStyle(ChatFormatting.BOLD, ChatFormatting.BLUE), true);
        }
    }

    public static boolean feastOfSufferingOn(LivingEntity player) {
        // The flag is only read on the server; on the client this always reports off.
        if (player.level().isClientSide) {
            return false;
        }
        return player.getPersistentData().getBoolean("DemonicAttributeFeastOfSuffering");
    }

    public static void computeHeal(LivingEntity player, float damage) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        // Healing is capped by a quarter of the damage, the missing health, and spirituality
        // divided by 10, with 10 spirituality per point healed; 20 damage at 14/20 health with 30
        // spirituality gives min(5, 6, 3) = 3 and costs 30.
        float maxToHeal = damage / 4.0f;
        float life = player.getHealth();
        float maxLife = player.getMaxHealth();
        float difference = maxLife - life;
        float toHeal = Math.min(difference, maxToHeal);
        int spirituality = BeyonderUtil.getSpirituality(player);
        float maxToHealSpiritualityAllowed = (spirituality / 10.0f);
        toHeal = Math.min(toHeal, maxToHealSpiritualityAllowed);
        int cost = Math.round(10 * toHeal);
        // Nothing happens unless at least one whole point would be healed, so 0.9 heals nothing
        // and costs nothing.
        if ((int) toHeal > 0 && spirituality >= cost) {
            // The full fractional amount is healed but the message shows it truncated; 3.5 heals
            // 3.5, costs 35, and reports 3.
            player.heal(toHeal);
            BeyonderUtil.setSpirituality(player, spirituality - cost);
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("You have feasted " + (int) toHeal + " Life from the suffering of your foes, at the cost of " + cost + " Spirituality.").withStyle(ChatFormatting.DARK_RED), true);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.literal("Upon use, activate or deactivate the Feast of Suffering, transforming damage dealt into health, at a high spirituality cost."));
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

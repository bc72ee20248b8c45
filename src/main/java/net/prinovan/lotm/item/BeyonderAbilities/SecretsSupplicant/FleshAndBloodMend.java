/*
 * Heals the user by a share of their missing health, paid for with 25 Flesh and Blood, and makes
 * repeated use weaker through an "effectiveness" penalty stored in the entity's persistent data.
 * useAbility runs the server-side heal and then charges the cooldown and spirituality. Each heal
 * raises the penalty and puts mendTick into the regular event loop, and mendTick wears the penalty
 * down by one per run. A left click with an empty hand swaps this item for the Flesh and Blood
 * Cloak.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class FleshAndBloodMend extends LeftClickHandlerSkillP {
    public FleshAndBloodMend(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 6, 150, 80);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Cooldown and spirituality are charged even when mend finds too little Flesh and Blood
        // and heals nothing.
        if (!checkAll(player)) return InteractionResult.FAIL;
        mend(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs only on the server. Both the penalty change and the heal are skipped when
     * useFleshAndBlood reports that 25 could not be spent.
     */
    private void mend(LivingEntity player) {
        if (!player.level().isClientSide()) {
            if (BeyonderUtil.useFleshAndBlood(player, 25)) {
                CompoundTag tag = player.getPersistentData();
                // The penalty read here is the value before this use, so the penalty added by this
                // cast only weakens later casts.
                int effectiveness = tag.getInt("fleshAndBloodEffectiveness");
                // Adds 10 per use, capped at 50, so the heal multiplier never drops below half.
                tag.putInt("fleshAndBloodEffectiveness", Math.min(50, effectiveness + 10));
                EventManager.addToRegularLoop(player, EFunctions.FLESH_MEND_TICK.get());
                // Missing-health fraction to restore: (100 − penalty)% times the ability's damage
                // value as a percent. With penalty 0 and damage 100 it is 1.0, a full heal. With
                // penalty 20 and damage 50 it is 0.8 × 0.5 = 0.4.
                double healPercent = (100 - effectiveness) * 0.01 * (0.01 * BeyonderUtil.getDamage(player, ItemInit.FLESH_AND_BLOOD_MEND.get()));
                float health = player.getHealth();
                float missingHealth = player.getMaxHealth() - player.getHealth();
                player.setHealth((float) (health + (missingHealth * healPercent)));
            } else {
                BeyonderUtil.sendNotEnoughFleshMessage(player);
            }
        }
    }

    /**
     * Server-only decay. Each run removes one point of penalty, and once it reaches 0 the tick
     * takes itself out of the loop. A single fresh use (penalty 10) therefore needs ten runs to
     * clear.
     */
    public static void mendTick(LivingTickEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (event.getEntity().getPersistentData().getInt("fleshAndBloodEffectiveness") >= 1) {
            event.getEntity().getPersistentData().putInt("fleshAndBloodEffectiveness", event.getEntity().getPersistentData().getInt("fleshAndBloodEffectiveness") - 1);
        } else {
            EventManager.removeFromRegularLoop(event.getEntity(), EFunctions.FLESH_MEND_TICK.get());
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, use 25 Flesh and Blood to mend all physical injuries you have. However, the more you use this in a short period of time, the less effective it becomes."));
        tooltipComponents.add(Component.literal("Left Click for Flesh and Blood: Cloak. Shift to increase barrier distance"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("4").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        if (target != null && BeyonderUtil.getFleshAndBlood(livingEntity) > 25 && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.8f) {
            return Math.max(15, 70 - BeyonderUtil.getPercentHealthInt(livingEntity));
        }
        return 0;
    }

    @Override
    public <Integer> LeftClickType getleftClickEmpty(Integer item) {
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.FLESH_AND_BLOOD_CLOAK.get()));
    }
}

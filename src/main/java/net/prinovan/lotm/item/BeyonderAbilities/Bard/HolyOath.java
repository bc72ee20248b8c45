/*
 * Starts a Holy Oath prayer. On the server, once checkAll passes, it charges the cooldown and
 * spirituality, sets holyOathActive with a holyOathTimer of 60 in persistent data, and registers
 * the HOLY_OATH function in the regular event loop. During the prayer the caster is blinded,
 * slowed and given mining fatigue for the same 60. An empty left click swaps the held item to Holy
 * Light Summoning.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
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

public class HolyOath extends LeftClickHandlerSkillP {

    public HolyOath(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 7, 100, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // The client returns SUCCESS without applying anything. Costs and the oath happen only on
        // the server, with cooldown and spirituality charged before holyOath runs.
        if (!level.isClientSide()) {
            addCooldown(player);
            useSpirituality(player);
            holyOath(player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Works for any LivingEntity: the flag, timer, effects and loop registration apply to all of
     * them, and only the action-bar message is limited to Player instances. The amplifiers are 3
     * for blindness, 10 for slowness and 5 for mining fatigue, each lasting 60 to match the timer.
     */
    public static void holyOath(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        tag.putBoolean("holyOathActive", true);
        tag.putInt("holyOathTimer", 60);
        BeyonderUtil.applyMobEffect(player, MobEffects.BLINDNESS, 60, 3, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SLOWDOWN, 60, 10, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.DIG_SLOWDOWN, 60, 5, false, false);
        EventManager.addToRegularLoop(player, EFunctions.HOLY_OATH.get());
        if (player instanceof Player messagePlayer) {
            messagePlayer.displayClientMessage(Component.literal("You begin your prayer...").withStyle(ChatFormatting.YELLOW), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Pray and make an Oath to massively increase you Ability Strength, Melee Strength, Speed and Resistance"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // item is cast to Integer and sent with a HOLY_LIGHT_SUMMONING stack, so an empty left
        // click swaps the held ability.
        return new UpdateItemInHandC2S((Integer) item, new ItemStack(ItemInit.HOLY_LIGHT_SUMMONING.get()));
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 75 only with a target and no oath active, so an entity already under the oath,
        // or one with no target, reports 0.
        if (target != null && !livingEntity.getPersistentData().getBoolean("holyOathActive")) {
            return 75;
        }
        return 0;
    }
}

/*
 * Starts a 600-tick countdown in the user's persistent data and registers a tick layer whose
 * handler, lightOfDawnTick, counts it down. On every twentieth counter value, the handler deals
 * purification damage to nearby non-allies of the listed kinds and gives Strength to nearby allies
 * and to the user. When the counter runs out, the handler removes the key and unregisters the
 * layer. getPriority reads the same counter.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightOfDawnLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The light of dawn shines from the Warrior for thirty seconds ("lightOfDawnCounter"): once a
 * second it purifies the undead and the evil around them and strengthens their allies.
 */
public class LightOfDawn extends SimpleAbilityItem {

    private static final String COUNTER = "lightOfDawnCounter";
    /**
     * 600 ticks is thirty seconds at twenty ticks per second.
     */
    private static final int DURATION = 600;
    private static final double RADIUS = 15.0;

    public LightOfDawn(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 6, 200, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Using the ability while it is active resets the counter to the full duration rather than
        // adding to it.
        entity.getPersistentData().putInt(COUNTER, DURATION);
        EventManager.addToRegularLoop(entity, new LightOfDawnLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The light of dawn shines from you.").withStyle(ChatFormatting.GOLD), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void lightOfDawnTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int counter = tag.getInt(COUNTER);
        // A missing key reads as 0, so the handler also stops cleanly if the counter was never
        // set.
        if (counter <= 0) {
            tag.remove(COUNTER);
            EventManager.removeFromRegularLoop(entity, new LightOfDawnLayer());
            return;
        }
        tag.putInt(COUNTER, counter - 1);
        // The test uses the value from before the decrement: 600 pulses on the first tick, then
        // 580, 560 and so on down to 20, giving thirty pulses one second apart.
        if (counter % 20 != 0) return;
        // Each pulse deals a fifth of the ability's damage value to each matching target.
        float damage = BeyonderUtil.getDamage(entity, ItemInit.LIGHT_OF_DAWN.get()) / 5;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(entity, RADIUS)) {
            if (BeyonderUtil.isUndeadOrSpirit(target) || BeyonderUtil.isPurifiable(target) || BeyonderUtil.isEvilPathway(target)) {
                BeyonderUtil.applyPurificationDamage(entity, target, damage, 1.0f);
            }
        }
        for (LivingEntity ally : BeyonderUtil.getAlliesNearby(entity, RADIUS)) {
            // 40 ticks of Strength outlasts the 20-tick gap between pulses, so the effect holds
            // for the whole duration and lingers up to two seconds after it.
            BeyonderUtil.applyMobEffect(ally, MobEffects.DAMAGE_BOOST, 40, 0, true, false);
        }
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_BOOST, 40, 0, true, false);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, shine with the light of dawn for 30 seconds, purifying the undead and evil around you and strengthening you and your allies."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 40 only when there is a target and no light is active; otherwise it returns 0.
        return target != null && livingEntity.getPersistentData().getInt(COUNTER) <= 0 ? 40 : 0;
    }
}

/*
 * Arms a one-time melee damage bonus. Using the ability sets a flag and its start tick in
 * persistent data and registers an expiry function with the regular event loop. onMightyBlow, fed
 * by pre-damage events, spends the flag on the attacker's next melee hit, adds bonus damage and
 * knockback, and unregisters the expiry. mightyBlowExpiryTick clears an unspent flag after 100
 * game ticks and applies slowness, while forceEnd clears it with no penalty.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Assassin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

public class MightyBlow extends SimpleAbilityItem {
    public MightyBlow(Properties properties) {
        super(properties, BeyonderClassInit.ASSASSIN, 9, 100, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // checkAll runs before the side check, so it is evaluated on both client and server; the
        // charge and costs are applied only on the server.
        if (!checkAll(player)) {return InteractionResult.FAIL;}
        if (level.isClientSide()) {return InteractionResult.SUCCESS;}
        initMightyBlow(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void initMightyBlow(LivingEntity player) {
        if (player.level().isClientSide()) {return;}
        CompoundTag tag = player.getPersistentData();
        tag.putBoolean("mightyblow", true);
        // Start time for the 100-tick window checked in mightyBlowExpiryTick.
        tag.putLong("mightyblow_activated_tick", player.level().getGameTime());
        EventManager.addToRegularLoop(player, EFunctions.MIGHTY_BLOW_EXPIRY.get());
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("You've put your everything into your blow...")
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    public static void onMightyBlow(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) {return;}
        DamageSource source = event.getSource();
        if (source.getEntity() instanceof LivingEntity attacker) {
            // Only melee damage types spend the charge; projectile or other damage caused by the
            // same attacker leaves it armed.
            if (!source.is(DamageTypes.MOB_ATTACK) && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO) && !source.is(DamageTypes.PLAYER_ATTACK)) {return;}
            CompoundTag tag = attacker.getPersistentData();
            if (!tag.getBoolean("mightyblow")) {return;}
            if (source.getEntity() instanceof Player pPlayer) {
                pPlayer.playSound(SoundEvents.GENERIC_EXPLODE.value());
            }
            // The flag is removed before the bonus is added, so one activation boosts exactly one
            // hit.
            tag.remove("mightyblow");
            tag.remove("mightyblow_activated_tick");
            EventManager.removeFromRegularLoop(attacker, EFunctions.MIGHTY_BLOW_EXPIRY.get());
            // The bonus is added on top of whatever earlier handlers have already set as the new
            // damage.
            float bonusDamage = BeyonderUtil.getDamage(attacker, ItemInit.MIGHTY_BLOW.get());
            event.setNewDamage(event.getNewDamage() + bonusDamage);
            // Offset from the target toward the attacker, which knockback treats as the direction
            // to push away from, so the target is thrown back from the attacker.
            double knockbackX = attacker.getX() - target.getX();
            double knockbackZ = attacker.getZ() - target.getZ();
            target.knockback(0.4D, knockbackX, knockbackZ);
        }
    }

    public static void forceEnd(LivingEntity entity) {
        if (entity.level().isClientSide()) {return;}
        CompoundTag tag = entity.getPersistentData();
        tag.remove("mightyblow");
        tag.remove("mightyblow_activated_tick");
        EventManager.removeFromRegularLoop(entity, EFunctions.MIGHTY_BLOW_EXPIRY.get());
    }

    /**
     * Runs on each loop pass; if the flag is already gone (spent or force-ended), the function
     * unregisters itself and does nothing else.
     */
    public static void mightyBlowExpiryTick(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.getBoolean("mightyblow")) {
            EventManager.removeFromRegularLoop(player, EFunctions.MIGHTY_BLOW_EXPIRY.get());
            return;
        }
        long activatedTick = tag.getLong("mightyblow_activated_tick");
        // Activated at game time 1000, the charge lapses on the first pass at or after 1100, which
        // is 5 seconds at 20 ticks per second.
        if (player.level().getGameTime() - activatedTick >= 100L) {
            tag.remove("mightyblow");
            tag.remove("mightyblow_activated_tick");
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("You've exhausted yourself...")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE), true);
            }
            // Only this lapse path applies the slowness; a landed hit or forceEnd does not.
            BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SLOWDOWN, 20, 0, false, false);
            EventManager.removeFromRegularLoop(player, EFunctions.MIGHTY_BLOW_EXPIRY.get());
        }
    }

    /**
     * Returns true for every shield and attacker, so a hit made while holding this item can
     * disable a blocking shield.
     */
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, your next hit lands with all your might behind it."));
        // The spirituality and cooldown figures are literal text, not read from the constructor
        // values, so they must be edited by hand to stay in step.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("30").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }
}

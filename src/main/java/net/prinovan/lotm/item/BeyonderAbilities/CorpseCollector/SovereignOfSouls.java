/*
 * Runs a toggled aura that builds up a stacking hindrance on living entities around its user.
 * Using the item flips a persistent flag and registers sovereignOfSoulsTick in the event loop.
 * That tick drains spirituality each tick and, every 10 ticks, adds to an
 * "affectedBySovereignOfSouls" counter on nearby entities and registers them for
 * affectedBySovereignOfSoulsTick. That handler turns the counter into slowness, ability weakness
 * and reduced head movement scaled against a cap per sequence. It decays the counter and
 * unregisters itself once the counter reaches zero.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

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
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

public class SovereignOfSouls extends SimpleAbilityItem {

    public SovereignOfSouls(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 1, 0, 20);
    }

    /**
     * Spirituality and cooldown are charged on every use, whether it turns the aura off or on.
     */
    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        useSpirituality(player);
        addCooldown(player);
        sovereignOfSouls(player);
        return InteractionResult.SUCCESS;
    }

    public static void sovereignOfSouls(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) { return; }
        CompoundTag tag = livingEntity.getPersistentData();
        // The message reads the old value, so a previous false prints "On".
        boolean sovereign = tag.getBoolean("sovereignOfSouls");
        tag.putBoolean("sovereignOfSouls", !sovereign);
        if (livingEntity instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Sovereign of Souls " + (sovereign ? "Off" : "On"))
                            .withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD),
                    true);
        }
        // The tick is registered on both toggles. When the flag is now false, the first tick
        // removes it again.
        EventManager.addToRegularLoop(livingEntity, EFunctions.SOVEREIGN_OF_SOULS.get());
    }

    public static void sovereignOfSoulsTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) { return; }
        CompoundTag tag = living.getPersistentData();
        boolean sovereign = tag.getBoolean("sovereignOfSouls");
        // Losing the ability or turning the flag off unregisters the tick and clears the flag, so
        // the next use always turns it on.
        if (!BeyonderUtil.canUseAbility(living, ItemInit.SOVEREIGN_OF_SOULS.get()) || !sovereign) {
            EventManager.removeFromRegularLoop(living, EFunctions.SOVEREIGN_OF_SOULS.get());
            tag.putBoolean("sovereignOfSouls", false);
            return;
        }
        // Draining 5 per tick gives 100 per second at 20 ticks per second, which matches the
        // tooltip.
        BeyonderUtil.useSpirituality(living, 5);
        if (living.tickCount % 10 == 0) {
            // The damage value is used as the search radius, truncated to an int. It also sets the
            // counter gain: a damage of 50 means a 50-block radius and +10 per pulse.
            int damage = (int) BeyonderUtil.getDamage(living, ItemInit.SOVEREIGN_OF_SOULS.get());
            List<LivingEntity> livingEntities = BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, damage);
            for (LivingEntity livingEntity : livingEntities) {
                // Entities that pass the Corpse Collector sequence 1 check are skipped. All
                // others, allies included, are affected.
                if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get(), 1)) { continue; }
                EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_SOVEREIGN_OF_SOULS.get());
                livingEntity.getPersistentData().putInt("affectedBySovereignOfSouls", livingEntity.getPersistentData().getInt("affectedBySovereignOfSouls") + (damage / 5));
                // Only the most recent pulsing caster's UUID is kept.
                livingEntity.getPersistentData().putUUID("sovereignOfSoulsUUID", living.getUUID());
            }
        }
    }

    public static void affectedBySovereignOfSoulsTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) { return; }
        CompoundTag tag = living.getPersistentData();
        int amount = tag.getInt("affectedBySovereignOfSouls");
        // At zero the handler unregisters itself and resets sensitivity with 0 and 1.0f.
        if (amount <= 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.AFFECTED_BY_SOVEREIGN_OF_SOULS.get());
            BeyonderUtil.setSensitivity(living, 0, 1.0f);
            return;
        }
        // For a sequence 5 target, the cap is 500, so 250 gives 50%. That yields a head multiplier
        // of 0.5 and amplifiers of 2 for both effects. An amount of 50 gives 10%, slowness 0 and
        // weakness 1.
        int percent = Math.min(100, (amount * 100) / getMaxSovereignAffectAmount(living));
        float headMovementMultiplier = Math.max(0.0f, 1.0f - (percent / 100.0f)); // 0 at 100%, linear falloff
        BeyonderUtil.setSensitivity(living, 5, headMovementMultiplier);
        if (living.tickCount % 10 == 0) {
            int slownessAmplifier = Math.min(4, percent / 20);     // 0..4
            int weaknessAmplifier = Math.max(1, Math.min(4, percent / 20)); // min 1
            // The 30-tick effects are renewed every 10 ticks, so they stay unbroken while the
            // counter lasts.
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 30, slownessAmplifier, true, true);
            BeyonderUtil.applyMobEffect(living, ModEffects.ABILITY_WEAKNESS, 30, weaknessAmplifier, true, true);
        }
        // The counter falls by 1 every 3 ticks, about 3.3 per 10 ticks, so a pulse gain above that
        // grows the counter while the target stays in range.
        if (living.tickCount % 3 == 0) {
            tag.putInt("affectedBySovereignOfSouls", amount - 1);
        }
    }

    /**
     * Lower sequences get higher caps, so the same counter yields a smaller percentage. Sequence 9
     * and any unlisted value get 100.
     */
    public static int getMaxSovereignAffectAmount(LivingEntity living) {
        int sequence = BeyonderUtil.getSequence(living);
        int amount = 100;
        switch (sequence) {
            case 0 -> amount = 25000;
            case 1 -> amount = 10000;
            case 2 -> amount = 5000;
            case 3 -> amount = 2500;
            case 4 -> amount = 1000;
            case 5 -> amount = 500;
            case 6 -> amount = 300;
            case 7 -> amount = 200;
            case 8 -> amount = 120;
            default -> {}
        }
        return amount;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.@NotNull TooltipContext level, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your authority as the Sovereign of Souls. While enabled, all life around you has their mind and body dragged toward Death, growing so heavy and sluggish that they can barely turn or aim. The hold tightens the longer they linger near you, but it binds and subdues rather than kills."));
        tooltipComponents.add(Component.literal("This ability affects allies as well.").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    /**
     * The priority is always 0.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
    @Override
    public int getUsesGranted() {
        return 2;
    }
}

/*
 * Runs a ten-second acid rain centred on the caster. useAbility sets a 200-tick TIMER and adds the
 * shared RAIN function to the regular loop. rainTick, run through RAIN, lowers the timer and,
 * every 20 ticks, hits each non-ally within RADIUS that stands under open sky with poison, magic
 * damage and armor wear. At zero it removes the key and the function. damagePlayerArmor is public
 * and takes any living entity, not just players.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Calls down an acid rain around the Sailor for ten seconds. Once a second every non-ally under
 * the open sky within range is poisoned, burned by the acid and has its armor eaten away.
 */
public class AcidicRain extends SimpleAbilityItem {

    /**
     * Remaining ticks of rain; getPriority also reads it to tell whether a rain is already active.
     */
    private static final String TIMER = "sailorAcidicRain";
    private static final int DURATION = 200;
    private static final double RADIUS = 20.0;

    /**
     * One instance shared by every caster; the same object is passed to addToRegularLoop and
     * removeFromRegularLoop.
     */
    private static final IFunction RAIN = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            rainTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "AcidicRainEventID";
        }
    };

    public AcidicRain(Properties properties) {
        // The tooltip repeats 250 and 30 seconds (600 / 20) by hand.
        super(properties, BeyonderClassInit.SAILOR, 5, 250, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Casting again during a rain resets it to 200 ticks; it does not stack.
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, RAIN);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Acid begins to fall.").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static void rainTick(LivingEntity caster) {
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt(TIMER);
        // A missing key reads as 0, which ends the rain and unregisters RAIN.
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(caster, RAIN);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Pulses fall at 200, 180, … 20, ten in all, using the value from before the decrement.
        if (timer % 20 != 0) return;
        // One fifth of the ability damage, computed once per pulse; for example, 20 gives 4 per
        // target.
        float damage = BeyonderUtil.getDamage(caster, ItemInit.ACIDIC_RAIN.get()) / 5;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, RADIUS)) {
            // The block above the target must see the sky, so anyone under a roof or overhang is
            // skipped entirely.
            if (!target.level().canSeeSky(target.blockPosition().above())) continue;
            // Amplifier 1 is Poison II for 60 ticks. Pulses come every 20 ticks, so the poison
            // stays on for as long as the target stays out in the rain.
            BeyonderUtil.applyMobEffect(target, MobEffects.POISON, 60, 1, false, true);
            target.hurt(BeyonderUtil.magicSource(caster, target), damage);
            // 4 durability per pulse is up to 40 per armor piece over a full rain.
            damagePlayerArmor(target, 4);
        }
    }

    /** Eats the given durability off each armor piece the entity wears. */
    public static void damagePlayerArmor(LivingEntity entity, int amount) {
        if (entity.level().isClientSide()) return;
        // Only the four armor slots; items held in the hands are untouched.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack armor = entity.getItemBySlot(slot);
            // Empty slots and items without durability are skipped.
            if (!armor.isEmpty() && armor.isDamageableItem()) {
                // hurtAndBreak breaks the piece if its durability runs out.
                armor.hurtAndBreak(amount, entity, slot);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, call an acid rain around you for 10 seconds that poisons, burns and eats away the armor of every enemy under the open sky."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("250").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 40 only when no rain is running, since casting again would merely reset the
        // timer.
        return target != null && livingEntity.getPersistentData().getInt(TIMER) <= 0 ? 40 : 0;
    }
}

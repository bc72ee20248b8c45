/*
 * Toggles a timed form kept entirely in the TIMER key of the user's persistent data. isInForm
 * reads that key, and cooldownItem, useAbility, getFormAbilities and getPriority all branch on it.
 * Entering sets 1200 ticks and adds a DeviantFormTickLayer. formTick lowers the count and
 * refreshes short buffs, and expiry or a second use goes through endForm, which drops the key and
 * the layer. suppressDeviants works separately, once a second: it marks nearby deviants the caller
 * does not own and pulls them off the caller.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.DeviantFormTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Prisoner at the top of the pathway lets the deviant within take over: for a minute they are
 * stronger, faster and harder to hurt, and can spread deviance with a touch. While they stand
 * there, deviants made by others near them are held down.
 */
public class DeviantForm extends SimpleAbilityItem {

    /**
     * Remaining ticks in the form; any value above 0 means the entity is in it.
     */
    private static final String TIMER = "deviantFormTimer";
    /**
     * Key written onto other deviants, holding 20 ticks per pass of suppressDeviants.
     */
    private static final String SUPPRESSED = "deviantSuppressed";
    /**
     * 1200 ticks is one minute.
     */
    private static final int DURATION = 1200;
    /**
     * Half-width, in blocks, of the search around the caller.
     */
    private static final double SUPPRESS_RADIUS = 32.0;

    public DeviantForm(Properties properties) {
        // The tooltip repeats 2000 and 120 seconds (2400 / 20) by hand.
        super(properties, BeyonderClassInit.PRISONER, 0, 2000, 2400);
    }

    /** Returning to the human form is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isInForm(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll is bypassed while in the form, so leaving it does not depend on passing the
        // ability's checks.
        if (!isInForm(entity) && !checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        if (isInForm(entity)) {
            // A second use returns to the human form at no cost.
            endForm(entity);
            return InteractionResult.SUCCESS;
        }
        // Reached only when not in the form, so this is always a fresh start.
        tag.putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new DeviantFormTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The deviant within you takes over.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        // Cooldown and spirituality are charged only when entering, never when leaving.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isInForm(LivingEntity entity) {
        // A missing key reads as 0, so an entity that never used the ability is not in the form.
        return entity.getPersistentData().getInt(TIMER) > 0;
    }

    /** Abilities only the deviant form can use; none outside it. */
    public static List<Item> getFormAbilities(Player player) {
        // Returns an immutable list: the Deviants ability while in the form, empty otherwise.
        return isInForm(player) ? List.of(ItemInit.DEVIANTS.get()) : List.of();
    }

    public static void formTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // Ending at 1 rather than 0 means buffs run while the stored value goes from 1200 down to
        // 2, which is 1199 ticks. A stored 0 is never left behind.
        if (timer <= 1) {
            endForm(entity);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Each buff lasts only 5 ticks and is renewed every tick, so all of them fade within 5
        // ticks of the form ending. Amplifier 1 is level II.
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_BOOST, 5, 1, false, false);
        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SPEED, 5, 1, false, false);
        // Resistance uses amplifier 0, level I, unlike the level II strength and speed.
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, 5, 0, false, false);
    }

    private static void endForm(LivingEntity entity) {
        // Removing the key makes isInForm false at once, so cooldownItem and getPriority switch
        // back on the next call.
        entity.getPersistentData().remove(TIMER);
        EventManager.removeFromRegularLoop(entity, new DeviantFormTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You return to your own shape.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * Deviants near the Prisoner that someone else made are held down: marked as suppressed for a
     * second and made to give up attacking the Prisoner.
     */
    public static void suppressDeviants(LivingEntity living) {
        // The tickCount check limits this to one pass per second per caller. Only the server runs
        // it.
        if (living.level().isClientSide() || living.tickCount % 20 != 0) return;
        for (LivingEntity other : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, SUPPRESS_RADIUS)) {
            // Covers every living entity in range except the caller; non-deviants are skipped.
            if (other == living || !Deviants.isDeviant(other)) continue;
            CompoundTag data = other.getPersistentData();
            // A deviant owned by the caller is left alone; one without a deviantOwner UUID is
            // suppressed like any other.
            if (data.hasUUID("deviantOwner") && data.getUUID("deviantOwner").equals(living.getUUID())) continue;
            // Written as 20, the same length as the gap between passes.
            data.putInt(SUPPRESSED, 20);
            // Only a target aimed at the caller is cleared; a deviant attacking someone else keeps
            // its target.
            if (other instanceof Mob mob && mob.getTarget() == living) {
                mob.setTarget(null);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, let the deviant within take over for one minute, becoming stronger, faster and tougher. Use again to return to your own shape."));
        tooltipComponents.add(Component.literal("Passively, deviants made by others cannot turn on you.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 0 while in the form, because a use then would end the form instead of helping in
        // a fight.
        return target != null && !isInForm(livingEntity) ? 50 : 0;
    }
}

/*
 * Gives the caster a timed form, tracked by a tick counter in persistent data, during which they
 * are kept invisible, strongly resistant to damage and free of fall damage. useAbility starts the
 * counter and adds a ConceptualizationTickLayer to the EventManager regular loop.
 * conceptualizationTick counts the counter down one per call and renews the effects. end clears
 * the counter, the invisibility and the loop entry. Other code can test for the form with
 * isConceptualized, which reads the same counter.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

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
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ConceptualizationTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The caster turns into a concept for a while: unseen, barely touched by damage, and beyond the
 * reach of abilities that reshape a body or mind (see {@link #isConceptualized}).
 */
public class Conceptualization extends SimpleAbilityItem {

    /**
     * Persistent-data key for the remaining ticks; a missing key or zero means the form is off.
     */
    private static final String TIMER = "conceptualizationTimer";
    /**
     * 600 ticks, the 30 seconds shown in the tooltip.
     */
    private static final int DURATION = 600;

    public Conceptualization(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 1, 2000, 2400);
    }

    /** Ending the form early is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isConceptualized(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        CompoundTag tag = entity.getPersistentData();
        // Only the server ends the form here; on the client the call falls through to checkAll.
        if (!level.isClientSide() && tag.getInt(TIMER) > 0) {
            // A second use ends the form early, at no cost.
            end(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // On the server a use while active never reaches this line, so a second use does not
        // restart the timer.
        tag.putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new ConceptualizationTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You become a concept.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static boolean isConceptualized(LivingEntity entity) {
        // Any positive count means active; end removes the key, which then reads back as 0.
        return entity.getPersistentData().getInt(TIMER) > 0;
    }

    /** Keeps the form's effects up while the timer runs; leaves the loop when it ends. */
    public static void conceptualizationTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // A missing key reads as 0, so a form that was already ended by a second use, or never
        // started, removes the layer here.
        if (timer <= 0) {
            end(entity);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Both effects are renewed on every tick the timer runs, so they hold for the whole form
        // without needing a long duration of their own.
        BeyonderUtil.setInvisible(entity, true, 2);
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, 5, 3, false, false);
        // Fall distance is zeroed every tick, so a fall during the form builds up no damage; a
        // fall that continues after the form counts only from the tick it ended.
        entity.fallDistance = 0;
        // Ending on the tick the count reaches 0 keeps the form to exactly DURATION ticks: the
        // first call stores 599, and the 600th stores 0 and ends the form.
        if (timer - 1 <= 0) {
            end(entity);
        }
    }

    private static void end(LivingEntity entity) {
        // Removing the key makes isConceptualized false and makes the next tick call stop at the
        // timer check.
        entity.getPersistentData().remove(TIMER);
        BeyonderUtil.setInvisible(entity, false, 0);
        EventManager.removeFromRegularLoop(entity, new ConceptualizationTickLayer());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, become a concept for 30 seconds: unseen, nearly untouchable, and immune to abilities that reshape your body or mind. Use again to return."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    /**
     * 60 only with a target, below 30% of max health (under 6 of 20) and not already in the form;
     * otherwise 0.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Worth it when hurt badly in a fight.
        return target != null && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.3f && !isConceptualized(livingEntity) ? 60 : 0;
    }
}

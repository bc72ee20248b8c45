/*
 * Makes the user invisible and drops mobs' aggro on them for up to DURATION ticks, stored as a
 * countdown in the entity's persistent data. Activation writes the timer and adds UNNOTICED to
 * EventManager's regular loop. Each tick then lowers the timer, renews invisibility, and every
 * tenth tick clears mobs that target the entity. The effect ends when the timer runs out, when the
 * ability is used again, or when removePsychologicalInvisibilityEffect is called; all three clear
 * the key and leave the loop. isActive, which reads the timer, decides both the toggle and the
 * cooldown item.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Spectator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Spectator slips out of the notice of every mind around: unseen, forgotten by whatever was
 * hunting them, and hidden from the divination of those no stronger than they are. It lasts 30
 * seconds, or until used again or stripped away.
 */
public class PsychologicalInvisibility extends SimpleAbilityItem {

    /**
     * Persistent-data key for the remaining ticks; a value above 0 means the effect is active.
     */
    private static final String TIMER = "psychologicalInvisibility";
    /**
     * 600 ticks are the tooltip's 30 seconds.
     */
    private static final int DURATION = 600;

    /**
     * A single shared instance. The same object is passed to both addToRegularLoop and
     * removeFromRegularLoop, along with its fixed ID.
     */
    private static final IFunction UNNOTICED = new IFunction() {
        @Override
        public void use(LivingTickEvent event) {
            invisibilityTick(event.getEntity());
        }

        @Override
        public String getID() {
            return "PsychologicalInvisibilityEventID";
        }
    };

    public PsychologicalInvisibility(Properties properties) {
        // 100 and 400 agree with the tooltip's cost of 100 and 20-second cooldown (400 ticks).
        super(properties, BeyonderClassInit.SPECTATOR, 7, 100, 400);
    }

    /** Being seen again is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Null while active, so ending the effect is not tied to this item's cooldown; otherwise
        // this item.
        return isActive(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // While active, checkAll is skipped, so turning the effect off needs no spirituality or
        // cooldown check.
        if (!isActive(entity) && !checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (isActive(entity)) {
            // Ending early sets no cooldown and charges nothing.
            removePsychologicalInvisibilityEffect(entity);
            return InteractionResult.SUCCESS;
        }
        // The timer is written before the listener is added, so the first tick finds it above 1
        // instead of ending at once.
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, UNNOTICED);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You slip out of every mind's notice.").withStyle(ChatFormatting.AQUA), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static boolean isActive(LivingEntity entity) {
        // getInt returns 0 for a missing key, so an entity that never used this reads as inactive.
        return entity.getPersistentData().getInt(TIMER) > 0;
    }

    /** Ends the invisibility at once. */
    public static void removePsychologicalInvisibilityEffect(LivingEntity entity) {
        // Without the timer there is nothing to undo, so repeated calls do nothing.
        if (!isActive(entity)) return;
        entity.getPersistentData().remove(TIMER);
        // Invisibility is cleared at once rather than left to expire on its short renewal.
        BeyonderUtil.setInvisible(entity, false, 0);
        EventManager.removeFromRegularLoop(entity, UNNOTICED);
    }

    /** Whether the target is hidden from this caster's divination: active, and the caster no stronger. */
    public static boolean hidesFromDivination(LivingEntity target, LivingEntity caster) {
        // Sequence numbers compare so that a caster whose number is equal or higher is no
        // stronger. With the target at 7, casters at 7 or 9 are blocked and a caster at 5 is not.
        return isActive(target) && BeyonderUtil.getSequence(caster) >= BeyonderUtil.getSequence(target);
    }

    private static void invisibilityTick(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // Counting from 600, ticks see 600 down to 2 and store 599 down to 1; the tick that reads
        // 1 ends the effect. A timer removed elsewhere reads 0 and also takes the listener off the
        // loop.
        if (timer <= 1) {
            removePsychologicalInvisibilityEffect(entity);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Renewed for 2 each tick, so invisibility lapses soon after the ticks stop.
        BeyonderUtil.setInvisible(entity, true, 2);
        // Uses the timer's value, so the sweep runs at 600, 590, 580 and so on. It clears any Mob
        // within 32 blocks whose target is this entity.
        if (timer % 10 == 0) {
            for (Mob mob : BeyonderUtil.getEntitiesNearby(entity, Mob.class, 32)) {
                if (mob.getTarget() == entity) mob.setTarget(null);
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, slip out of the notice of every mind for 30 seconds: unseen, forgotten by your pursuers and hidden from the divination of those no stronger than you. Use again to be seen."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // 40 only with a target present, health below 30% of max (under 6 of 20) and the effect
        // not already on; else 0.
        return target != null && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.3f && !isActive(livingEntity) ? 40 : 0;
    }
}

package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.acting_data.LossOfControlHandler;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Drinking a potion with acting and rituals on: the player goes through the sequence's advancing
 * phenomena over time and only then reaches it. The phenomena come getAdvancingTicks() times, one
 * every getTicksInBetweenTicks() ticks, and the advance settles one interval after the last (400
 * ticks with the defaults of 20 and 20). While it runs, another potion is refused and ritual timers
 * stand still.
 *
 * <p>An advance the player is not ready for still runs its course, and at its end the player loses
 * control instead of advancing: when the current sequence is not fully digested, the target's
 * ritual is not done, or the potion skips a sequence (a non-Beyonder drinking above sequence 9). A
 * potion that cannot be drunk at all (another pathway's, or one at or below the held sequence) is
 * refused and not used up.
 *
 * <p>The state lives in persistent data, so an advance goes on after a reload (see {@link #resume});
 * dying ends it. Either way the limited-sequence seat the potion reserved is settled at the end.
 */
public class AdvancingSequenceLayer implements IFunction {

    /**
     * The presence of this key is what isAdvancing checks. All four keys sit in persistent data,
     * so an advance in progress survives a reload.
     */
    public static final String TARGET_KEY = "lotmAdvancingSequence";
    private static final String PULSES_KEY = "lotmAdvancingPulses";
    private static final String TIMER_KEY = "lotmAdvancingTimer";
    private static final String FAILS_KEY = "lotmAdvancingFails";

    /**
     * REFUSED leaves the potion unused and starts nothing. FAILS still runs the whole advance but
     * ends in loss of control.
     */
    private enum Verdict { ADVANCES, FAILS, REFUSED }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // All state changes happen on the server only.
        if (living.level().isClientSide()) return;
        CompoundTag tag = living.getPersistentData();
        // A missing or unknown sequence id gives no target. That, or a non-player in the loop,
        // only clears the stale keys and leaves the loop.
        SequenceClass target = isAdvancing(living) ? SequenceInit.getById(tag.getString(TARGET_KEY)) : null;
        if (!(living instanceof Player player) || target == null) {
            end(living);
            return;
        }
        // Dying ends the advance with neither outcome, but the reserved seat is still settled.
        if (player.isDeadOrDying()) {
            end(player);
            BeyonderUtil.reconcileLimitedSequenceSlot(player);
            return;
        }

        // The timer is checked first, so a pulse or the end only comes on a tick where the timer
        // is already 0.
        int timer = tag.getInt(TIMER_KEY);
        if (timer > 0) {
            tag.putInt(TIMER_KEY, timer - 1);
            return;
        }
        int pulses = tag.getInt(PULSES_KEY);
        // Example with an interval of 20: a pulse sets the timer to 19, which takes 19 ticks to
        // run down, so the next pulse comes 20 ticks later.
        if (pulses > 0) {
            target.advancingPhenomena(player);
            tag.putInt(PULSES_KEY, pulses - 1);
            // The next pulse, or the end, comes a full interval after this one.
            tag.putInt(TIMER_KEY, Math.max(0, target.getTicksInBetweenTicks() - 1));
            return;
        }

        // This has to be read before end(), which removes the key.
        boolean fails = tag.getBoolean(FAILS_KEY);
        // The state is cleared before the outcome, so isAdvancing is already false while advance
        // or fail runs.
        end(player);
        if (fails) {
            fail(player, target);
        } else {
            advance(player, target);
        }
        BeyonderUtil.reconcileLimitedSequenceSlot(player);
    }

    /** True from drinking until the advance has settled or was broken off. */
    public static boolean isAdvancing(LivingEntity entity) {
        return entity.getPersistentData().contains(TARGET_KEY);
    }

    /**
     * Starts advancing to the sequence. Returns false, leaving everything as it was, when the
     * potion is refused; true when the advance has begun (whether or not it will succeed).
     */
    public static boolean startAdvancing(Player player, SequenceClass sequence) {
        // A second potion drunk while an advance runs is refused.
        if (player.level().isClientSide() || sequence == null || isAdvancing(player)) return false;
        Verdict verdict = judge(player, sequence);
        if (verdict == Verdict.REFUSED) return false;
        SequenceClass current = ActingUtils.getCurrentSequence(player);
        // A non-Beyonder has nothing to digest and counts as digested.
        boolean digested = current == null || ActingUtils.hasFullyDigested(player, current);
        // The outcome is fixed at drinking and stored. Digesting or finishing the ritual later
        // does not change it.
        boolean fails = verdict == Verdict.FAILS || !digested || !RitualUtils.ritualDone(player, sequence);

        CompoundTag tag = player.getPersistentData();
        tag.putString(TARGET_KEY, sequence.getId());
        // At least one pulse, even when the sequence gives 0 or fewer advancing ticks.
        tag.putInt(PULSES_KEY, Math.max(1, sequence.getAdvancingTicks()));
        // A timer of 0 makes the first phenomenon come on the next loop tick.
        tag.putInt(TIMER_KEY, 0);
        tag.putBoolean(FAILS_KEY, fails);
        EventManager.addToRegularLoop(player, EFunctions.ADVANCING_SEQUENCE.get());
        player.sendSystemMessage(Component.literal("The potion takes hold. You begin advancing towards " + sequence.getName() + "...")
                .withStyle(sequence.getPathway().getColorFormatting()));
        return true;
    }

    /**
     * Advances at once, with no phenomena and no acting or ritual check (acting and rituals are
     * off). Returns false when the potion is refused; a potion that skips a sequence still costs the
     * player control.
     */
    public static boolean instantAdvance(Player player, SequenceClass sequence) {
        if (player.level().isClientSide() || sequence == null || isAdvancing(player)) return false;
        Verdict verdict = judge(player, sequence);
        if (verdict == Verdict.REFUSED) return false;
        if (verdict == Verdict.FAILS) {
            fail(player, sequence);
        } else {
            advance(player, sequence);
        }
        return true;
    }

    /** Puts an advance that was saved mid-way back into the loop, e.g. when the player logs in. */
    public static void resume(LivingEntity entity) {
        // Only players are put back, because use() ends the advance for anything else.
        if (!entity.level().isClientSide() && entity instanceof Player && isAdvancing(entity)) {
            EventManager.addToRegularLoop(entity, EFunctions.ADVANCING_SEQUENCE.get());
        }
    }

    /**
     * A non-Beyonder may drink a sequence 9 potion of any pathway; a Beyonder only the next
     * sequence of their own pathway. Another pathway, or a sequence not above the held one, is
     * refused; skipping a sequence fails.
     */
    private static Verdict judge(Player player, SequenceClass sequence) {
        SequenceClass current = ActingUtils.getCurrentSequence(player);
        if (current == null) {
            // A non-Beyonder drinking above sequence 9 is let through but fails, not refused.
            return sequence.getSequence() == 9 ? Verdict.ADVANCES : Verdict.FAILS;
        }
        if (current.getPathway() != sequence.getPathway()) {
            player.sendSystemMessage(Component.literal("Your characteristics reject a potion of another pathway.").withStyle(ChatFormatting.GRAY));
            return Verdict.REFUSED;
        }
        // A lower number is a higher sequence, so an equal or larger number gives nothing new.
        if (sequence.getSequence() >= current.getSequence()) {
            player.sendSystemMessage(Component.literal("This potion holds nothing you do not already have.").withStyle(ChatFormatting.GRAY));
            return Verdict.REFUSED;
        }
        // This compares identity with the next sequence. Any other higher sequence is a skip and
        // fails.
        return sequence == current.getSequenceAfter() ? Verdict.ADVANCES : Verdict.FAILS;
    }

    private static void advance(Player player, SequenceClass sequence) {
        BeyonderUtil.setPathwayAndSequence(player, sequence.getPathway(), sequence.getSequence());
        // The potion's digestion starts here: the kill and hurt acting only reads sequences that
        // have an acting record, so the reached one gets its record now (kept if it had one).
        ActingUtils.setDigestionPoints(player, sequence, ActingUtils.getRawDigestion(player, sequence));
        // Immersion gets the same treatment: its current value is written back so a record exists.
        ActingUtils.setImmersionPercentage(player, sequence, ActingUtils.getImmersionPercentage(player, sequence));
        player.sendSystemMessage(Component.literal("You have advanced to Sequence " + sequence.getSequence() + ": " + sequence.getName() + ".")
                .withStyle(sequence.getPathway().getColorFormatting()).withStyle(ChatFormatting.BOLD));
    }

    private static void fail(Player player, SequenceClass sequence) {
        player.sendSystemMessage(Component.literal("The power of " + sequence.getName() + " is more than you can hold. You lose control.")
                .withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
        LossOfControlHandler.triggerFromFailedAdvancement(player, sequence);
    }

    /** Clears the advancing state and leaves the loop. */
    private static void end(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // All four keys go, so isAdvancing turns false and nothing stale is left to resume.
        tag.remove(TARGET_KEY);
        tag.remove(PULSES_KEY);
        tag.remove(TIMER_KEY);
        tag.remove(FAILS_KEY);
        EventManager.removeFromRegularLoop(entity, EFunctions.ADVANCING_SEQUENCE.get());
    }

    @Override
    public String getID() {
        return "AdvancingSequenceEventID";
    }
}

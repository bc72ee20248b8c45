package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Monster pathway, reached from Snake Of Mercury (sequence 1). Last link of
 * the chain; sequenceAfter is null because nothing follows Wheel Of Fortune. No acting entries
 * and no ritual are defined.
 */
public class WheelOfFortuneSequence extends SequenceClass {
    /**
     * This lambda reads SequenceInit only when called, so Snake Of Mercury need not exist yet when
     * this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SNAKE_OF_MERCURY;
    /**
     * Null rather than a supplier, so anything following this link must check for null before
     * calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WheelOfFortuneSequence() {
        super("wheelOfFortuneSequence", 0, BeyonderClassInit.MONSTER::get, "Wheel Of Fortune", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

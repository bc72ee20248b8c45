package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Arbiter pathway, reached from Arbiter (sequence 9). Next comes
 * Interrogator, at sequence 7. No acting entries and no ritual are defined.
 */
public class SheriffSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ARBITER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.INTERROGATOR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SheriffSequence() {
        // ARBITER::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("sheriffSequence", 8, BeyonderClassInit.ARBITER::get, "Sheriff", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

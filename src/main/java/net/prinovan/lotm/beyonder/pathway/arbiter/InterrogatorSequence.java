package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Arbiter pathway, reached from Sheriff (sequence 8). Next comes Judge, at
 * sequence 6. No acting entries and no ritual are defined.
 */
public class InterrogatorSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SHERIFF;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.JUDGE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public InterrogatorSequence() {
        // ARBITER::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("interrogatorSequence", 7, BeyonderClassInit.ARBITER::get, "Interrogator", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

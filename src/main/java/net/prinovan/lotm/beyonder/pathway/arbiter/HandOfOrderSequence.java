package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Arbiter pathway, reached from Balancer (sequence 2). Next comes Justiciar,
 * at sequence 0. No acting entries and no ritual are defined.
 */
public class HandOfOrderSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BALANCER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.JUSTICIAR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HandOfOrderSequence() {
        // ARBITER::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("handOfOrderSequence", 1, BeyonderClassInit.ARBITER::get, "Hand Of Order", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

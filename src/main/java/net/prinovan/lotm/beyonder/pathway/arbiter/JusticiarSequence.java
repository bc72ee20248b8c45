package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Arbiter pathway, reached from Hand Of Order (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Justiciar. No acting entries and no
 * ritual are defined.
 */
public class JusticiarSequence extends SequenceClass {
    /**
     * The lambda reads SequenceInit.HAND_OF_ORDER only when called, not while this constructor
     * runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HAND_OF_ORDER;
    /**
     * This is null, not a supplier that returns null; anything stepping past sequence 0 must test
     * for it before calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public JusticiarSequence() {
        super("justiciarSequence", 0, BeyonderClassInit.ARBITER::get, "Justiciar", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

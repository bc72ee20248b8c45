package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Hunter pathway, reached from Conquerer (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Red Priest. No acting entries and no
 * ritual are defined.
 */
public class RedPriestSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CONQUERER;
    /**
     * The supplier itself is null, not a supplier returning null. Calling get() on it throws
     * NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public RedPriestSequence() {
        // Level 0 is the bottom of a count that falls by one per link.
        super("redPriestSequence", 0, BeyonderClassInit.HUNTER::get, "Red Priest", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Bard pathway, reached from White Angel (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Sun. No acting entries and no ritual are
 * defined.
 */
public class SunSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WHITE_ANGEL;
    /**
     * This is a null Supplier, not one that returns null. Calling get() on it without a null check
     * throws NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SunSequence() {
        // Sequence 0 is the lowest number in the chain, one below White Angel's 1.
        super("sunSequence", 0, BeyonderClassInit.BARD::get, "Sun", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Bard pathway, reached from Priest Of Light (sequence 5). Next comes Justice
 * Mentor, at sequence 3. No acting entries and no ritual are defined.
 */
public class UnshadowedSequence extends SequenceClass {
    /**
     * Both suppliers defer reading SequenceInit until get() runs, so neighbors that name each
     * other need not be assigned first.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PRIEST_OF_LIGHT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.JUSTICE_MENTOR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public UnshadowedSequence() {
        // Sequence 4 lies between Priest Of Light's 5 and Justice Mentor's 3.
        super("unshadowedSequence", 4, BeyonderClassInit.BARD::get, "Unshadowed", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Criminal pathway, reached from Desire Apostle (sequence 5). Next comes
 * Blatherer, at sequence 3. No acting entries and no ritual are defined.
 */
public class DemonSequence extends SequenceClass {
    /**
     * DESIRE_APOSTLE is looked up each time get() runs and is never stored by this class.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DESIRE_APOSTLE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BLATHERER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonSequence() {
        // 4 is one below Desire Apostle's 5 and one above Blatherer's 3. CRIMINAL must be non-null
        // here.
        super("demonSequence", 4, BeyonderClassInit.CRIMINAL::get, "Demon", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

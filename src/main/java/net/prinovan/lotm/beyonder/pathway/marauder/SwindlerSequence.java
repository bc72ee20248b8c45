package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Marauder pathway, reached from Marauder (sequence 9). Next comes
 * Cryptologist, at sequence 7. No acting entries and no ritual are defined.
 */
public class SwindlerSequence extends SequenceClass {
    /**
     * Marauder and Cryptologist both link back to Swindler. The lambdas defer these reads instead
     * of capturing the fields at class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MARAUDER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CRYPTOLOGIST;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MARAUDER must be non-null when this runs; only get() waits until later.
     */
    public SwindlerSequence() {
        super("swindlerSequence", 8, BeyonderClassInit.MARAUDER::get, "Swindler", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Criminal pathway, reached from Blatherer (sequence 3). Next comes Filthy
 * Monarch, at sequence 1. No acting entries and no ritual are defined.
 */
public class BloodyArchdukeSequence extends SequenceClass {
    /**
     * BLATHERER is read only when get() runs, never at class load.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BLATHERER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FILTHY_MONARCH;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    /**
     * The map is immutable and empty. Map.of rejects null keys and values, and puts throw
     * UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BloodyArchdukeSequence() {
        // 2 sits one below Blatherer's 3 and one above Filthy Monarch's 1.
        super("bloodyArchdukeSequence", 2, BeyonderClassInit.CRIMINAL::get, "Bloody Archduke", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

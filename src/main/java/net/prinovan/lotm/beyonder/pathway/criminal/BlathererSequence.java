package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Criminal pathway, reached from Demon (sequence 4). Next comes Bloody
 * Archduke, at sequence 2. No acting entries and no ritual are defined.
 */
public class BlathererSequence extends SequenceClass {
    /**
     * DEMON is read only when get() runs, so this class and Demon can name each other without
     * either being built first.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMON;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BLOODY_ARCHDUKE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BlathererSequence() {
        // CRIMINAL must be non-null at construction. Only the get() call is deferred.
        super("blathererSequence", 3, BeyonderClassInit.CRIMINAL::get, "Blatherer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

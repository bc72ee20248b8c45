package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Secrets Supplicant pathway, reached from Rose Bishop (sequence 6). Next
 * comes Black Night, at sequence 4. No acting entries and no ritual are defined.
 */
public class ShepherdSequence extends SequenceClass {
    /**
     * SequenceInit.ROSE_BISHOP and BLACK_NIGHT are fetched lazily on get(), so neither needs to be
     * assigned while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ROSE_BISHOP;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BLACK_NIGHT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Numbers fall by one along the chain: 5 sits between 6 before and 4 after.
     */
    public ShepherdSequence() {
        super("shepherdSequence", 5, BeyonderClassInit.SECRETSSUPPLICANT::get, "Shepherd", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Marauder pathway, reached from Prometheus (sequence 6). Next comes
 * Parasite, at sequence 4. No acting entries and no ritual are defined.
 */
public class DreamStealerSequence extends SequenceClass {
    /**
     * Prometheus and Parasite both name Dream Stealer as a neighbour, so these references resolve
     * lazily rather than at class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PROMETHEUS;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PARASITE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 5 sits one below Prometheus's 6 and one above Parasite's 4.
     */
    public DreamStealerSequence() {
        super("dreamStealerSequence", 5, BeyonderClassInit.MARAUDER::get, "Dream Stealer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Seer pathway, reached from Scholar Of Yore (sequence 3). Next comes
 * Attendant Of Mysteries, at sequence 1. No acting entries and no ritual are defined.
 */
public class MiracleInvokerSequence extends SequenceClass {
    /**
     * A lambda defers reading SequenceInit's fields until get is called, rather than at class
     * loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SCHOLAR_OF_YORE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ATTENDANT_OF_MYSTERIES;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MiracleInvokerSequence() {
        // The number 2 has to sit between Scholar Of Yore's 3 and Attendant Of Mysteries' 1, with
        // each neighbour supplied lazily.
        super("miracleInvokerSequence", 2, BeyonderClassInit.SEER::get, "Miracle Invoker", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

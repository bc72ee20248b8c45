package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Sailor pathway, reached from Sailor (sequence 9). Next comes Seafarer, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class FolkOfRageSequence extends SequenceClass {
    /**
     * SequenceInit.SAILOR is looked up only when get() is called, so it may still be unassigned
     * while this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SAILOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SEAFARER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public FolkOfRageSequence() {
        // Unlike the lambdas above, BeyonderClassInit.SAILOR is read right here and must already
        // be non-null.
        super("folkOfRageSequence", 8, BeyonderClassInit.SAILOR::get, "Folk Of Rage", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Reader pathway, reached from Student Of Ratiocination (sequence 8). Next
 * comes Polymath, at sequence 6. No acting entries and no ritual are defined.
 */
public class DetectiveSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.STUDENT_OF_RATIOCINATION;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.POLYMATH;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DetectiveSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("detectiveSequence", 7, BeyonderClassInit.READER::get, "Detective", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

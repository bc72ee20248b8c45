package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Reader pathway, reached from Prophet (sequence 4). Next comes Wisdom Angel,
 * at sequence 2. No acting entries and no ritual are defined.
 */
public class CognizerSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PROPHET;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WISDOM_ANGEL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public CognizerSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("cognizerSequence", 3, BeyonderClassInit.READER::get, "Cognizer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

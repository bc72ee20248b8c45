package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Reader pathway, reached from Reader (sequence 9). Next comes Detective, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class StudentOfRatiocinationSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.READER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DETECTIVE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public StudentOfRatiocinationSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("studentOfRatiocinationSequence", 8, BeyonderClassInit.READER::get, "Student Of Ratiocination", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

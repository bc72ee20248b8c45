package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Reader chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Student Of Ratiocination, at sequence 8. No acting entries and no
 * ritual are defined.
 */
public class ReaderSequence extends SequenceClass {
    /**
     * Null rather than a supplier, so anything following this link must check for null before
     * calling get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.STUDENT_OF_RATIOCINATION;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ReaderSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("readerSequence", 9, BeyonderClassInit.READER::get, "Reader", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

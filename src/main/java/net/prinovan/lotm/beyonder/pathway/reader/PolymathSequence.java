package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Reader pathway, reached from Detective (sequence 7). Next comes Mysticism
 * Magister, at sequence 5. No acting entries and no ritual are defined.
 */
public class PolymathSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DETECTIVE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MYSTICISM_MAGISTER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public PolymathSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("polymathSequence", 6, BeyonderClassInit.READER::get, "Polymath", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

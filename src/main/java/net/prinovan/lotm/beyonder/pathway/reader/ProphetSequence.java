package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Reader pathway, reached from Mysticism Magister (sequence 5). Next comes
 * Cognizer, at sequence 3. No acting entries and no ritual are defined.
 */
public class ProphetSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MYSTICISM_MAGISTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.COGNIZER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ProphetSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("prophetSequence", 4, BeyonderClassInit.READER::get, "Prophet", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

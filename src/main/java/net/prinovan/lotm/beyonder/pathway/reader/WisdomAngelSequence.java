package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Reader pathway, reached from Cognizer (sequence 3). Next comes Omniscient
 * Eye, at sequence 1. No acting entries and no ritual are defined.
 */
public class WisdomAngelSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.COGNIZER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.OMNISCIENT_EYE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WisdomAngelSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("wisdomAngelSequence", 2, BeyonderClassInit.READER::get, "Wisdom Angel", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

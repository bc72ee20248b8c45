package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Reader pathway, reached from Wisdom Angel (sequence 2). Next comes White
 * Tower, at sequence 0. No acting entries and no ritual are defined.
 */
public class OmniscientEyeSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WISDOM_ANGEL;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WHITE_TOWER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public OmniscientEyeSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("omniscientEyeSequence", 1, BeyonderClassInit.READER::get, "Omniscient Eye", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Reader pathway, reached from Omniscient Eye (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows White Tower. No acting entries and no
 * ritual are defined.
 */
public class WhiteTowerSequence extends SequenceClass {
    /**
     * This lambda reads SequenceInit only when called, so Omniscient Eye need not exist yet when
     * this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.OMNISCIENT_EYE;
    /**
     * Null rather than a supplier, so anything following this link must check for null before
     * calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WhiteTowerSequence() {
        super("whiteTowerSequence", 0, BeyonderClassInit.READER::get, "White Tower", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Seer pathway, reached from Attendant Of Mysteries (sequence 1). Last link
 * of the chain; sequenceAfter is null because nothing follows Fool. No acting entries and no
 * ritual are defined.
 */
public class FoolSequence extends SequenceClass {
    /**
     * Read through a supplier, so SequenceInit is consulted only when get is called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ATTENDANT_OF_MYSTERIES;
    /**
     * The supplier itself is null rather than one that returns null, so calling get on it would
     * throw.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public FoolSequence() {
        // The number 0 is the lowest in the chain, one below Attendant Of Mysteries' 1.
        super("foolSequence", 0, BeyonderClassInit.SEER::get, "Fool", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

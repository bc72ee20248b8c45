package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Seer pathway, reached from Seer (sequence 9). Next comes Magician, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class ClownSequence extends SequenceClass {
    /**
     * Supplied lazily, so SequenceInit.SEER is read on each get and never at class loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SEER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MAGICIAN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ClownSequence() {
        // The number 8 has to sit between Seer's 9 and Magician's 7; the pathway is looked up
        // lazily too.
        super("clownSequence", 8, BeyonderClassInit.SEER::get, "Clown", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

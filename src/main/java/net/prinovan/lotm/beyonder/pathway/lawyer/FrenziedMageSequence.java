package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Lawyer pathway, reached from Earl Of The Fallen (sequence 4). Next comes
 * Duke Of Entropy, at sequence 2. No acting entries and no ritual are defined.
 */
public class FrenziedMageSequence extends SequenceClass {
    /**
     * Earl Of The Fallen and Duke Of Entropy link back to Frenzied Mage. The lambdas read
     * SequenceInit only when get() is called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.EARL_OF_THE_FALLEN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DUKE_OF_ENTROPY;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 3 keeps the chain falling by exactly one, between Earl Of The Fallen's 4 and Duke Of
     * Entropy's 2.
     */
    public FrenziedMageSequence() {
        super("frenziedMageSequence", 3, BeyonderClassInit.LAWYER::get, "Frenzied Mage", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

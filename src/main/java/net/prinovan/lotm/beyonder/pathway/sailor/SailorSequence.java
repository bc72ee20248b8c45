package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Sailor chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Folk Of Rage, at sequence 8. No acting entries and no ritual are
 * defined.
 */
public class SailorSequence extends SequenceClass {
    /**
     * This is a null Supplier, not one that returns null, so code walking the chain must test the
     * Supplier itself before calling get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FOLK_OF_RAGE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.SAILOR is read as the method reference is made, so it must be set first.
     */
    public SailorSequence() {
        super("sailorSequence", 9, BeyonderClassInit.SAILOR::get, "Sailor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Bard pathway, reached from Notary (sequence 6). Next comes Unshadowed, at
 * sequence 4. No acting entries and no ritual are defined.
 */
public class PriestOfLightSequence extends SequenceClass {
    /**
     * SequenceInit.NOTARY is read only when get() runs, so this supplier can be built before that
     * field is assigned.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.NOTARY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.UNSHADOWED;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public PriestOfLightSequence() {
        // BeyonderClassInit.BARD must be non-null when this runs. The method reference checks it
        // at once and defers only get().
        super("priestOfLightSequence", 5, BeyonderClassInit.BARD::get, "Priest Of Light", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

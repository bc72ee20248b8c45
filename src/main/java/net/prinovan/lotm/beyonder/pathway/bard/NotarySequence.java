package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Bard pathway, reached from Solar High Priest (sequence 7). Next comes
 * Priest Of Light, at sequence 5. No acting entries and no ritual are defined.
 */
public class NotarySequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SOLAR_HIGH_PRIEST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PRIEST_OF_LIGHT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public NotarySequence() {
        // BARD::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("notarySequence", 6, BeyonderClassInit.BARD::get, "Notary", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

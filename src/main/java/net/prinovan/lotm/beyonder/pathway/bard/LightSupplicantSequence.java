package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Bard pathway, reached from Bard (sequence 9). Next comes Solar High Priest,
 * at sequence 7. No acting entries and no ritual are defined.
 */
public class LightSupplicantSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BARD;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SOLAR_HIGH_PRIEST;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public LightSupplicantSequence() {
        // BARD::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("lightSupplicantSequence", 8, BeyonderClassInit.BARD::get, "Light Supplicant", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

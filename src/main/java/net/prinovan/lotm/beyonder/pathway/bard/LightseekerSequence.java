package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Bard pathway, reached from Justice Mentor (sequence 3). Next comes White
 * Angel, at sequence 1. No acting entries and no ritual are defined.
 */
public class LightseekerSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.JUSTICE_MENTOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WHITE_ANGEL;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public LightseekerSequence() {
        super("lightseekerSequence", 2, BeyonderClassInit.BARD::get, "Lightseeker", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Bard pathway, reached from Unshadowed (sequence 4). Next comes Lightseeker,
 * at sequence 2. No acting entries and no ritual are defined.
 */
public class JusticeMentorSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.UNSHADOWED;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.LIGHTSEEKER;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public JusticeMentorSequence() {
        super("justiceMentorSequence", 3, BeyonderClassInit.BARD::get, "Justice Mentor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

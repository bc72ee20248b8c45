package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Marauder pathway, reached from Dream Stealer (sequence 5). Next comes
 * Mentor Of Deceit, at sequence 3. No acting entries and no ritual are defined.
 */
public class ParasiteSequence extends SequenceClass {
    /**
     * Dream Stealer and Mentor Of Deceit name Parasite as a neighbour, so both are read lazily
     * through get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DREAM_STEALER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MENTOR_OF_DECEIT;
    /**
     * Map.of() is immutable and put throws UnsupportedOperationException, so acting entries go in
     * this literal.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ParasiteSequence() {
        super("parasiteSequence", 4, BeyonderClassInit.MARAUDER::get, "Parasite", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Secrets Supplicant pathway, reached from Dark Angel (sequence 1). Last link
 * of the chain; sequenceAfter is null because nothing follows Hanged Man. No acting entries and
 * no ritual are defined.
 */
public class HangedManSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DARK_ANGEL;
    /**
     * This is a null Supplier, not one returning null; anything stepping forward from Hanged Man
     * must check the reference before calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HangedManSequence() {
        // SECRETSSUPPLICANT is read right here and must already be non-null.
        super("hangedManSequence", 0, BeyonderClassInit.SECRETSSUPPLICANT::get, "Hanged Man", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

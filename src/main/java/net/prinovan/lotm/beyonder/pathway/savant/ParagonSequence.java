package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Savant pathway, reached from Illuminator (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Paragon. No acting entries and no ritual
 * are defined.
 */
public class ParagonSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ILLUMINATOR;
    /**
     * This is a null Supplier, not one returning null; anything stepping forward from Paragon must
     * check the reference before get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ParagonSequence() {
        // BeyonderClassInit.SAVANT is read right here and must already be non-null.
        super("paragonSequence", 0, BeyonderClassInit.SAVANT::get, "Paragon", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

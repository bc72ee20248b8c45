package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Secrets Supplicant pathway, reached from Shadow Ascetic (sequence 7). Next
 * comes Shepherd, at sequence 5. No acting entries and no ritual are defined.
 */
public class RoseBishopSequence extends SequenceClass {
    /**
     * SequenceInit.SHADOW_ASCETIC and SHEPHERD are looked up only on get(), so either may be
     * unassigned at class load.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SHADOW_ASCETIC;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SHEPHERD;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SECRETSSUPPLICANT, by contrast, is read now; if it is null, this constructor throws.
     */
    public RoseBishopSequence() {
        super("roseBishopSequence", 6, BeyonderClassInit.SECRETSSUPPLICANT::get, "Rose Bishop", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

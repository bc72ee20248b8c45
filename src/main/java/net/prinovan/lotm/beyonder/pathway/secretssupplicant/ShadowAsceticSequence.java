package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Secrets Supplicant pathway, reached from Listener (sequence 8). Next comes
 * Rose Bishop, at sequence 6. No acting entries and no ritual are defined.
 */
public class ShadowAsceticSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.LISTENER and ROSE_BISHOP only when get() runs, so both may
     * still be unset while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LISTENER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ROSE_BISHOP;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SECRETSSUPPLICANT, unlike those, is evaluated immediately and must already be non-null.
     */
    public ShadowAsceticSequence() {
        super("shadowAsceticSequence", 7, BeyonderClassInit.SECRETSSUPPLICANT::get, "Shadow Ascetic", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}

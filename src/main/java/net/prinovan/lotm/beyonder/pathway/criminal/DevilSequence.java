package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Criminal pathway, reached from Serial Killer (sequence 7). Next comes
 * Desire Apostle, at sequence 5. No acting entries and no ritual are defined.
 */
public class DevilSequence extends SequenceClass {
    /**
     * SERIAL_KILLER is read when get() is called, so this supplier can exist before that field is
     * assigned.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SERIAL_KILLER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DESIRE_APOSTLE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DevilSequence() {
        // 6 stays one below Serial Killer's 7 and one above Desire Apostle's 5.
        super("devilSequence", 6, BeyonderClassInit.CRIMINAL::get, "Devil", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
